package com.syrimex.market.mainui;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syrimex.market.R;
import com.syrimex.market.start.ProgramStart;

import me.evdanor.adapter.FragmentArrayPagerAdapter;

/** Reads the home screen's tabs and pages for the home and jump tests. */
public final class HomeScreen {
    private HomeScreen() {
    }

    /** The bottom tab's fragment, by its index in MainFragment's pager. */
    public static Fragment tab(Activity main, int index) {
        return ((FragmentArrayPagerAdapter) pager(main.getWindow().getDecorView(), R.id.pager_mainFragment_content).getAdapter()).fragments[index];
    }

    public static int currentTab(Activity main) {
        return pager(main.getWindow().getDecorView(), R.id.pager_mainFragment_content).getCurrentItem();
    }

    /** The page of a tab that holds its own tab strip and pager (fragment_view_pager). */
    public static Fragment subPage(Fragment tab, int index) {
        return ((FragmentArrayPagerAdapter) pager(tab.getView(), R.id.pager_viewPagerFragment_content).getAdapter()).fragments[index];
    }

    public static int currentSubPage(Fragment tab) {
        return pager(tab.getView(), R.id.pager_viewPagerFragment_content).getCurrentItem();
    }

    private static ViewPager pager(View root, int id) {
        return (ViewPager) root.findViewById(id);
    }

    /** Lets the app run until the page shows the text (or ProgramStart.BOUND_MILLIS pass); returns the page's text. */
    public static String waitForText(ProgramStart program, Activity activity, Fragment page, String expected)
            throws InterruptedException {
        String text = "";
        for (long end = System.currentTimeMillis() + ProgramStart.BOUND_MILLIS; System.currentTimeMillis() < end; ) {
            program.settle(activity, 250);
            View root = page == null ? activity.getWindow().getDecorView() : page.getView();
            text = root == null ? "" : textOf(root, new StringBuilder()).toString();
            if (text.contains(expected) && ProgramStart.settled(activity)) {
                return text;
            }
        }
        throw new AssertionError("no \"" + expected + "\" in: " + text + "\n--- screen:\n" + textOf(activity.getWindow().getDecorView(), new StringBuilder()));
    }

    /** The visible text under a view, one TextView a line. */
    public static StringBuilder textOf(View view, StringBuilder out) {
        if (view.getVisibility() == View.VISIBLE) {
            if (view instanceof TextView) {
                out.append(((TextView) view).getText()).append('\n');
            }
            for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
                textOf(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }

    /** Taps the text the way a finger does: the nearest view under it that takes clicks gets it. */
    public static void tapText(View root, String text) {
        View view = findText(root, text);
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /** The view that shows the text, or null. */
    private static View findText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = findText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
