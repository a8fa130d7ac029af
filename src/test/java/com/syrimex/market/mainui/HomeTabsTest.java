package com.syrimex.market.mainui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syrimex.market.R;
import com.syrimex.market.activity.MainActivity;
import com.syrimex.market.start.ProgramStart;

import me.evdanor.a.z;
import me.evdanor.psts.PagerSlidingTabStrip;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The home tabs, opened from the launcher and switched by the app's own tab strips. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeTabsTest {
    private final ProgramStart program = new ProgramStart(false);
    private Activity main;

    @Before
    public void startFromLauncher() throws Exception {
        program.serve();
        main = program.run(ProgramStart.intentFromProperties(), 2, 2000);
        assertEquals(MainActivity.class, main.getClass());
    }

    @After
    public void tearDown() {
        program.stop();
    }

    @Test
    public void featuredTabListsServerApps() throws Exception {
        String text = waitForText(tab(0), "Notes and lists in one tap");
        assertTrue(text, text.contains("Quick Notes"));
    }

    @Test
    public void gamesTabShowsNewGamesThenRanking() throws Exception {
        Fragment games = clickTab(1);
        String text = waitForText(subPage(games, 0), "The best games for cold nights");
        assertTrue(text, text.contains("Star Runner"));
        clickSubTab(games, 2);
        waitForText(subPage(games, 2), "Block Castle");
    }

    @Test
    public void softwareTabShowsPicksThenCategories() throws Exception {
        Fragment software = clickTab(2);
        waitForText(subPage(software, 0), "Small apps that do one thing well");
        clickSubTab(software, 1);
        String text = waitForText(subPage(software, 1), "Photo");
        assertTrue(text, text.contains("Music"));
    }

    @Test
    public void playTabShowsAppSetsThenNews() throws Exception {
        Fragment play = clickTab(3);
        waitForText(subPage(play, 0), "Tools we like");
        clickSubTab(play, 1);
        waitForText(subPage(play, 1), "Puzzle Garden reaches 1000 levels");
    }

    private Fragment tab(int index) {
        ViewPager pager = (ViewPager) main.findViewById(R.id.pager_mainFragment_content);
        return ((z) pager.getAdapter()).c[index];
    }

    private Fragment clickTab(int index) throws InterruptedException {
        ((ViewGroup) main.findViewById(R.id.tabs_mainFragment)).getChildAt(index).performClick();
        program.settle(main, 300);
        assertEquals(index, ((ViewPager) main.findViewById(R.id.pager_mainFragment_content)).getCurrentItem());
        return tab(index);
    }

    private static Fragment subPage(Fragment tab, int index) {
        ViewPager pager = (ViewPager) tab.getView().findViewById(R.id.pager_viewPagerFragment_content);
        return ((z) pager.getAdapter()).c[index];
    }

    private void clickSubTab(Fragment tab, int index) throws InterruptedException {
        ((PagerSlidingTabStrip) tab.getView().findViewById(R.id.tabStrip_viewPagerFragment_tabs)).a(index).performClick();
        program.settle(main, 300);
    }

    /** Lets the app run until the page shows the text (or 20 s pass); returns the page's text. */
    private String waitForText(Fragment page, String expected) throws InterruptedException {
        String text = "";
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; ) {
            program.settle(main, 250);
            text = page.getView() == null ? "" : textOf(page.getView(), new StringBuilder()).toString();
            if (text.contains(expected)) {
                return text;
            }
        }
        throw new AssertionError("no \"" + expected + "\" in: " + text);
    }

    private static StringBuilder textOf(View view, StringBuilder out) {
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
}
