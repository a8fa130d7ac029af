/*
 * Draws a drawable between RecyclerView items and reserves matching space for it with item
 * offsets. getItemOffsets and onDraw branch on the same orientation. With orientation 0, as the
 * constructor sets it, each child gets a gap on its right as wide as the drawable's intrinsic
 * width, and onDraw paints the drawable into that gap across the parent's padded height.
 */
package com.syrimex.market.widget;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public final class DividerItemDecoration extends RecyclerView.ItemDecoration {
    private static final int[] ATTRS = new int[]{android.R.attr.listDivider};
    /**
     * Drawn for every child; its intrinsic width or height sets both the size of the gap and the
     * size of what is drawn.
     */
    private Drawable divider;
    private int orientation;

    public DividerItemDecoration(Drawable divider) {
        this.divider = divider;
        this.orientation = 0;
    }

    @Override
    public final void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (this.orientation == 1) {
            // divider below each child
            int left = parent.getPaddingLeft();
            int right = parent.getWidth() - parent.getPaddingRight();
            int childCount = parent.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = parent.getChildAt(i);
                new RecyclerView(parent.getContext());
                RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) child.getLayoutParams();
                int top = child.getBottom() + layoutParams.bottomMargin;
                int bottom = this.divider.getIntrinsicHeight() + top;
                this.divider.setBounds(left, top, right, bottom);
                this.divider.draw(c);
            }
            return;
        }
        // divider to the right of each child
        int top = parent.getPaddingTop();
        int bottom = parent.getHeight() - parent.getPaddingBottom();
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Starts after the child's right margin, where the gap from getItemOffsets begins; for
            // example, a child right of 300, a margin of 8 and a width of 2 paint from 308 to 310.
            int left = child.getRight() + layoutParams.rightMargin;
            int right = this.divider.getIntrinsicWidth() + left;
            this.divider.setBounds(left, top, right, bottom);
            this.divider.draw(c);
        }
    }

    @Override
    public final void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (this.orientation == 1) {
            outRect.set(0, 0, 0, this.divider.getIntrinsicHeight());
        } else {
            // Space is reserved on the right only, so the last child also gets a gap.
            outRect.set(0, 0, this.divider.getIntrinsicWidth(), 0);
        }
    }
}
