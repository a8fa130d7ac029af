/*
 * Tab view factory for PagerSlidingTabStrip. addTabs rebuilds the group with one inflated tab per
 * title, using skin colors that switch on selected state and selecting only the tab at
 * initialPosition. The two-argument constructor picks the number-remind layout; the three-argument
 * one keeps tab_pager.
 */
package com.syrimex.market.mainui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syrimex.market.R;
import com.syrimex.market.skin.SkinManager;

import java.io.Serializable;

import me.evdanor.psts.PagerSlidingTabStrip;

/**
 * Tab 适配器，支持带数字提示和不带数字提示两种样式
 */
public final class TabPagerAdapter implements Serializable, PagerSlidingTabStrip.TabViewFactory {
    private Context context;
    private String[] titles;
    private int layoutResId = R.layout.tab_pager;

    /**
     * 创建一个 Tab 适配器（带数字提示）
     *
     * @param titles        标题
     */
    public TabPagerAdapter(Context context, String[] titles) {
        this.context = context;
        this.titles = titles;
        this.layoutResId = R.layout.tab_pager_number_remind;
    }

    /**
     * The byte argument is never read; it only gives this constructor a different signature.
     */
    public TabPagerAdapter(Context context, String[] titles, byte unused) {
        this.context = context;
        this.titles = titles;
    }

    @Override
    public final void addTabs(ViewGroup tabGroup, int initialPosition) {
        // Clearing first means repeated calls replace the tabs instead of appending more.
        tabGroup.removeAllViews();

        // States are matched in order, so the empty state set must come last to serve as the
        // unselected fallback.
        ColorStateList colors = new ColorStateList(new int[][]{
                {android.R.attr.state_selected},
                {}
        }, new int[]{
                SkinManager.getSkin(context).getTabViewCheckedTextColor(),
                SkinManager.getSkin(context).getTabViewUncheckedTextColor(context)
        });

        for (int i = 0; i < titles.length; i++) {
            View itemView = LayoutInflater.from(context).inflate(layoutResId, tabGroup, false);

            TextView titleView = (TextView) itemView.findViewById(R.id.text_pagerTab);
            titleView.setTextColor(colors);
            titleView.setText(titles[i]);
            // An initialPosition outside 0 to titles.length-1 leaves every tab unselected.
            if (i == initialPosition) {
                titleView.setSelected(true);
            } else {
                titleView.setSelected(false);
            }

            tabGroup.addView(itemView);
        }
    }
}
