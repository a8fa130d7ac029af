/*
 * Builds the sliding indicator for a PagerSlidingTabStrip as a skin-colored rectangle and sets the
 * strip's background color from the skin. setStripBackground and setIndicatorColor override those
 * afterwards. setIndicatorColor recolors the ShapeDrawable that applyStyle installed, so
 * applyStyle must run first.
 */
package com.syrimex.market.mainui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;

import com.syrimex.market.skin.SkinManager;

import me.evdanor.psts.PagerSlidingTabStrip;

/**
 * Tab 栏样式管理器，负责配置 PagerSlidingTabStrip 的指示器和背景
 */
public final class TabStripStyler {
    private Context context;
    private PagerSlidingTabStrip tabStrip;
    private boolean useLargeIndicator;

    public TabStripStyler(Context context, PagerSlidingTabStrip tabStrip) {
        this.context = context;
        this.tabStrip = tabStrip;
    }

    /**
     * 应用 Tab 栏样式
     */
    public final void applyStyle() {
        int indicatorWidth;
        // Sizes are in dp converted to pixels with +0.5 rounding; at density 2.0 the 33dp width
        // gives (int)(66+0.5)=66 px and the 2dp height 4 px, while at density 1.5 the width gives
        // (int)(49.5+0.5)=50 px.
        if (useLargeIndicator) {
            indicatorWidth = (int) ((context.getResources().getDisplayMetrics().density * 60.0F) + 0.5D);
        } else {
            indicatorWidth = (int) ((context.getResources().getDisplayMetrics().density * 33.0F) + 0.5D);
        }
        int indicatorHeight = (int) ((context.getResources().getDisplayMetrics().density * 2.0F) + 0.5D);
        RectShape indicatorShape = new RectShape();
        indicatorShape.resize(indicatorWidth, indicatorHeight);
        ShapeDrawable indicatorDrawable = new ShapeDrawable(indicatorShape);
        indicatorDrawable.getPaint().setColor(SkinManager.getSkin(context).getTabSlidingBlockColor());
        indicatorDrawable.setIntrinsicWidth(indicatorWidth);
        indicatorDrawable.setIntrinsicHeight(indicatorHeight);
        // Bounds are set to the intrinsic size so the drawable has a non-empty area before the
        // strip receives it.
        indicatorDrawable.setBounds(0, 0, indicatorDrawable.getIntrinsicWidth(), indicatorDrawable.getIntrinsicHeight());
        tabStrip.setSlidingBlockDrawable(indicatorDrawable);

        // A later setStripBackground call replaces this color with the given drawable.
        tabStrip.setBackgroundColor(SkinManager.getSkin(context).getTabStripBackgroundColor(context));
    }

    /**
     * 设置 tab 栏背景
     *
     * @param drawable 背景 Drawable
     */
    public final void setStripBackground(Drawable drawable) {
        // setBackgroundDrawable is the older, deprecated name of View.setBackground.
        tabStrip.setBackgroundDrawable(drawable);
    }

    /**
     * 设置指示器颜色
     *
     * @param color 指示器颜色
     */
    public final void setIndicatorColor(int color) {
        ((ShapeDrawable) tabStrip.getSlidingBlockDrawable()).getPaint().setColor(color);
    }
}
