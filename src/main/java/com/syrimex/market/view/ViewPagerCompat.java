/*
 * Overrides ViewPager.canScroll, the hook ViewPager uses to decide whether a drag of dx should go
 * to a child instead of turning the page. It hit-tests the children under the touch point, topmost
 * first, recursing with coordinates translated into each child's space. Each candidate view is
 * then asked whether it can scroll in that direction.
 */
package com.syrimex.market.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.syrimex.market.widget.HorizontalScrollRecyclerView;

/**
 * 解决ViewPager嵌套横向滑动控件时不能自由滑动的问题
 */
public class ViewPagerCompat extends ViewPager {

    public ViewPagerCompat(Context context) {
        super(context);
    }

    public ViewPagerCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected final boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
        if (v instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) v;
            int scrollX = v.getScrollX();
            int scrollY = v.getScrollY();
            final int count = viewGroup.getChildCount();
            // Count backwards - let topmost views consume scroll distance
            // first.
            for (int i = count - 1; i >= 0; i--) {
                final View child = viewGroup.getChildAt(i);
                // The point is shifted by the parent's scroll offset and the child's position, so
                // the recursive call receives coordinates relative to the child.
                if (x + scrollX >= child.getLeft() && x + scrollX < child.getRight()
                        && y + scrollY >= child.getTop() && y + scrollY < child.getBottom()
                        && canScroll(child, true, dx, x + scrollX - child.getLeft(),
                        y + scrollY - child.getTop())) {
                    return true;
                }
            }

        }
        if (checkV) {
            if (v instanceof ViewPager) {
                // A nested ViewPager answers for itself. A negative dx means the finger moves
                // left, so the content would scroll right.
                return ((ViewPager) v).canScrollHorizontally(-dx);
            } else if (v instanceof HorizontalScrollRecyclerView) {
                // A HorizontalScrollRecyclerView always claims the drag, whatever the direction or
                // scroll position, so the outer pager never pages from a drag that starts over it.
                return true;
            } else {
                return v.canScrollHorizontally(-dx);
            }
        }

        return false;
    }
}
