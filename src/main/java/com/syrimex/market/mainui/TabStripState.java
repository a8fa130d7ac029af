/*
 * Holds a context, a tab strip and a wideSlider flag as public mutable fields; wideSlider stays
 * false until set.
 */
package com.syrimex.market.mainui;

import android.content.Context;

import me.evdanor.psts.PagerSlidingTabStrip;

public final class TabStripState {
    public Context context;
    public boolean wideSlider;
    public PagerSlidingTabStrip tabStrip;

    public TabStripState(Context context, PagerSlidingTabStrip tabStrip) {
        this.context = context;
        this.tabStrip = tabStrip;
    }
}
