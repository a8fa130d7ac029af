/*
 * Bottom tab bar built from IconTintTabViews that are appended one at a time. Each tab's click
 * handler captures the tab's index. onTabClicked uses lastClickTab and lastClickTime to decide
 * whether a click is the second of a double click or a plain click. A plain click selects through
 * setCurrentTab, which checks exactly one tab.
 */
package com.syrimex.market.widget;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.syrimex.market.R;
import com.syrimex.market.skin.SkinManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The main screen's bottom tabs: a row of equal-width IconTintTabViews. A click selects the tab and
 * tells the click listener; a second click on the same tab within 300 ms tells the double-click
 * listener.
 */
public class TabsView extends LinearLayout {

    public interface OnClickTabListener {
        void onTabClick(int tabIndex);
    }

    public interface OnDoubleClickTabListener {
        void onTabDoubleClick(int tabIndex);
    }

    /**
     * Milliseconds, compared with SystemClock.uptimeMillis values.
     */
    private static final long DOUBLE_CLICK_TIME = 300;

    private final List<IconTintTabView> tabs = new ArrayList<>();
    /**
     * -1 means no tab is selected. An index set before its tab exists is applied when that tab is
     * added.
     */
    private int currentTab = -1;
    private int lastClickTab = -1;
    private long lastClickTime;
    private OnClickTabListener clickListener;
    private OnDoubleClickTabListener doubleClickListener;

    public TabsView(Context context) {
        this(context, null);
    }

    public TabsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setOnClickTabListener(OnClickTabListener listener) {
        this.clickListener = listener;
    }

    public void setOnDoubleClickTabListener(OnDoubleClickTabListener listener) {
        this.doubleClickListener = listener;
    }

    /**
     * Adds a tab at the end; position tells the tab's selected background which ends to round
     * (see TabSelectedView).
     */
    public IconTintTabView addTab(String name, int normalIconResId, int checkedIconResId, int position) {
        final IconTintTabView tab = new IconTintTabView(getContext());
        tab.setData(name, normalIconResId, checkedIconResId, position);
        tab.setTint(getResources().getColor(R.color.text_description),
                SkinManager.getSkin(getContext()).getPrimaryColor());
        // The index equals the tab's place in the list, since tabs are only ever appended.
        final int index = tabs.size();
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onTabClicked(index);
            }
        });
        tabs.add(tab);
        // Width 0 with weight 1 gives every tab an equal share of the row.
        addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        // Applies a selection made by setCurrentTab before this tab was added.
        if (index == currentTab) {
            tab.setChecked(true);
        }
        return tab;
    }

    private void onTabClicked(int index) {
        long now = SystemClock.uptimeMillis();
        // For example, clicks on tab 2 at 1000 and 1200 ms are 200 ms apart, so the second is a
        // double click. It does not reselect the tab or call the click listener.
        if (index == lastClickTab && now - lastClickTime < DOUBLE_CLICK_TIME) {
            // Cleared so that a third quick click counts as a new single click, not another
            // double.
            lastClickTab = -1;
            if (doubleClickListener != null) {
                doubleClickListener.onTabDoubleClick(index);
            }
            return;
        }
        lastClickTab = index;
        lastClickTime = now;
        setCurrentTab(index);
        if (clickListener != null) {
            clickListener.onTabClick(index);
        }
    }

    public void setCurrentTab(int index) {
        // A repeated selection changes nothing here, though onTabClicked still calls the click
        // listener.
        if (index == currentTab) {
            return;
        }
        currentTab = index;
        for (int i = 0; i < tabs.size(); i++) {
            tabs.get(i).setChecked(i == index);
        }
    }
}
