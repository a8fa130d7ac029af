/*
 * Adds a horizontal-swipe shortcut to ViewPagerCompat's nested-scroll handling. On each move it
 * compares travel against the ACTION_DOWN point and claims the gesture for paging once horizontal
 * travel exceeds vertical travel by more than 10 px. Otherwise it defers to ViewPager's own
 * interception.
 */
package com.syrimex.market.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import java.io.Serializable;

public class SearchViewPager extends ViewPagerCompat implements Serializable {

    private float lastDownX, lastDownY;

    public SearchViewPager(Context context) {
        super(context);
    }

    public SearchViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            lastDownX = event.getX();
            lastDownY = event.getY();
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            float currentX = event.getX();
            float currentY = event.getY();
            // For example, a move of 30 px sideways and 15 px down gives 15 < 20, so the pager
            // takes over the gesture.
            if (Math.abs(currentY - lastDownY) < Math.abs(currentX - lastDownX) - 10) {
                // 横向移动距离比纵向大10px以上时认为是横向滑动
                return true;
            }
        }
        return super.onInterceptTouchEvent(event);
    }
}
