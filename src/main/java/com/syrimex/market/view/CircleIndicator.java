/*
 * Shows page dots as plain child Views in a centred horizontal LinearLayout, each 6dp square with
 * 3dp of margin on either side. setIndicatorCount rebuilds the children, and the other setters
 * store their state and call updateDots. updateDots compares each child's index with selected and
 * gives it a fresh copy of the selected or unselected drawable. A position with no matching dot
 * leaves every dot unselected.
 */
package com.syrimex.market.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.syrimex.market.util.DensityUtil;

/**
 * A row of dots under a pager: one dot per page, the selected one drawn with the selected
 * drawable, the others with the unselected one.
 */
public class CircleIndicator extends LinearLayout {

    private int count;
    private int selected;
    private Drawable selectedDrawable;
    private Drawable unselectedDrawable;
    private final int dotSize;
    private final int dotMargin;

    public CircleIndicator(Context context) {
        this(context, null);
    }

    public CircleIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        dotSize = DensityUtil.dpToPx(context, 6);
        dotMargin = DensityUtil.dpToPx(context, 3);
        selectedDrawable = circle(Color.WHITE);
        unselectedDrawable = circle(0x66FFFFFF);
    }

    private static Drawable circle(int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        drawable.setColor(color);
        return drawable;
    }

    /**
     * A count below 2 shows no dots.
     */
    public void setIndicatorCount(int count) {
        this.count = count;
        removeAllViews();
        // count is stored even below 2, so getIndicatorCount reports it while no dots are shown.
        if (count < 2) {
            return;
        }
        for (int i = 0; i < count; i++) {
            View dot = new View(getContext());
            LayoutParams params = new LayoutParams(dotSize, dotSize);
            params.leftMargin = dotMargin;
            params.rightMargin = dotMargin;
            addView(dot, params);
        }
        updateDots();
    }

    public void setSelectedIndicator(int position) {
        this.selected = position;
        updateDots();
    }

    /**
     * Selected dot in this colour; the others in the same colour at 30% alpha.
     */
    public void setColor(int color) {
        selectedDrawable = circle(color);
        // Keeps the RGB and replaces the alpha with 0x4D, 77 of 255; for example 0xFF2196F3
        // becomes 0x4D2196F3.
        unselectedDrawable = circle((color & 0x00FFFFFF) | 0x4D000000);
        updateDots();
    }

    public void setmIndicatorBackgroundDrawable(Drawable drawable) {
        // Replaces only the selected drawable; a later setColor overwrites both drawables.
        selectedDrawable = drawable;
        updateDots();
    }

    public void setmIndicatorUnselectedBackgroundDrawable(Drawable drawable) {
        unselectedDrawable = drawable;
        updateDots();
    }

    private void updateDots() {
        for (int i = 0; i < getChildCount(); i++) {
            Drawable drawable = i == selected ? selectedDrawable : unselectedDrawable;
            Drawable.ConstantState state = drawable.getConstantState();
            // Each dot gets its own mutated copy from the constant state, so the dots do not share
            // drawable state such as bounds. A drawable without a constant state is shared as it
            // is.
            getChildAt(i).setBackgroundDrawable(state != null ? state.newDrawable().mutate() : drawable);
        }
    }

    public int getIndicatorCount() {
        return count;
    }
}
