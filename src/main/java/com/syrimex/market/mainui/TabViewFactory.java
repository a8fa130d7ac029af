/*
 * Builds the pager's tab row, with one inflated tab per title. Each tab's text is white when
 * selected and 60 percent white otherwise. The tab strip calls addTabs to rebuild the whole row,
 * and selectedPosition marks the tab that starts selected.
 */
package com.syrimex.market.mainui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syrimex.market.R;

import me.evdanor.psts.PagerSlidingTabStrip;

public final class TabViewFactory implements PagerSlidingTabStrip.TabViewFactory {
    private int tabLayoutRes = R.layout.tab_pager;
    private Context context;
    private String[] titles;

    public TabViewFactory(Context context, String[] titles) {
        this.context = context;
        this.titles = titles;
    }

    @Override
    public void addTabs(ViewGroup container, int selectedPosition) {
        // Clearing first makes each call a full rebuild, so repeated calls do not duplicate tabs.
        container.removeAllViews();

        // ColorStateList uses the first state set that matches. The empty set matches everything,
        // so it must stay last. The unselected alpha is (int)(255 * 0.6) = 153.
        int[][] states = {
                {android.R.attr.state_selected},
                {}
        };
        int[] colors = {
                Color.WHITE,
                Color.argb((int) (255 * 0.6f), 0xff, 0xff, 0xff)
        };
        ColorStateList colorStateList = new ColorStateList(states, colors);

        for (int i = 0; i < titles.length; i++) {
            // Inflated with attachToRoot false, so the container's layout params apply but the
            // view is added explicitly below.
            View view = LayoutInflater.from(context).inflate(tabLayoutRes, container, false);
            TextView textView = (TextView) view.findViewById(R.id.text_pagerTab);
            textView.setTextColor(colorStateList);
            textView.setText(titles[i]);
            if (i == selectedPosition) {
                textView.setSelected(true);
            } else {
                textView.setSelected(false);
            }

            container.addView(view);
        }
    }
}
