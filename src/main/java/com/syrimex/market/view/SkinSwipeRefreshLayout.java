/*
 * A SwipeRefreshLayout whose spinner takes the skin's primary colour. It refuses to intercept a
 * gesture once the finger has moved sideways more than the system touch slop from its down point.
 * Horizontal swipes therefore stay with its children, while vertical pulls still reach the normal
 * refresh handling.
 */
package com.syrimex.market.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.syrimex.market.skin.SkinManager;

public class SkinSwipeRefreshLayout extends SwipeRefreshLayout {

    private int touchSlop;
    private float downX;

    public SkinSwipeRefreshLayout(Context context) {
        super(context);
        this.setColorSchemeColors(SkinManager.getSkin(getContext()).getPrimaryColor());
        // The scaled touch slop is the density-adjusted distance a finger may travel before a
        // gesture counts as a drag.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public SkinSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setColorSchemeColors(SkinManager.getSkin(getContext()).getPrimaryColor());
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                float xDiff = Math.abs(event.getX() - downX);
                // With a slop of 16 px, a move of 20 px to either side returns false. From then on
                // this layout does not take the gesture, because downX changes only on the next
                // ACTION_DOWN.
                if (xDiff > touchSlop) {
                    return false;
                }
        }
        return super.onInterceptTouchEvent(event);
    }
}
