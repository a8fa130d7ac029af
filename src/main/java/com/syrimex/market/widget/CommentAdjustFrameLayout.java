/*
 * On KitKat and later, this FrameLayout records the left, top and right system-window insets, then
 * zeroes them on the Rect before the superclass sees it, so only the bottom inset is passed on.
 * Below KitKat, nothing is recorded and all four sides pass through unchanged.
 */
package com.syrimex.market.widget;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class CommentAdjustFrameLayout extends FrameLayout {
    /**
     * Indexes 0 to 2 hold left, top and right; index 3 is never written and stays 0.
     */
    private int[] insets = new int[4];

    public CommentAdjustFrameLayout(Context context) {
        super(context);
    }

    public CommentAdjustFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CommentAdjustFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Returns the live array, so callers see values written by later inset passes.
     */
    public final int[] getInsets() {
        return insets;
    }

    @Override
    protected final boolean fitSystemWindows(Rect insets) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // 保存左、上、右的 inset，只把底部的 inset 交给父类处理
            this.insets[0] = insets.left;
            this.insets[1] = insets.top;
            this.insets[2] = insets.right;

            // This changes the caller's Rect in place, and that same Rect is what the superclass
            // receives.
            insets.left = 0;
            insets.top = 0;
            insets.right = 0;
        }
        return super.fitSystemWindows(insets);
    }
}
