/*
 * A ListView that takes over a touch gesture only when the drag is more vertical than horizontal,
 * so horizontally scrolling children nested inside can still receive sideways drags.
 */
package com.syrimex.market.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

public class NestHorizontalScrollListView extends ListView {
    /**
     * The point of the last ACTION_DOWN in view coordinates. Each MOVE measures its distance from
     * here.
     */
    private float downX;
    private float downY;

    public NestHorizontalScrollListView(Context context) {
        this(context, null);
    }

    public NestHorizontalScrollListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NestHorizontalScrollListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The raw action is compared, so secondary-pointer actions match neither case and go
        // straight to super.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float x = ev.getX();
                float y = ev.getY();
                // Example: a drag of 30px sideways and 10px down gives 30 < 10 = false, so the
                // child keeps the gesture. Equal distances are not intercepted either.
                float evX = Math.abs(downX - x);
                float evY = Math.abs(downY - y);
                // 纵向滑动距离大于横向时才拦截，横向滑动留给子 View 处理
                return evX < evY;
        }
        return super.onInterceptTouchEvent(ev);
    }
}
