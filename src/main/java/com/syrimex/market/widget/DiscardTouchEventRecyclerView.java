/*
 * A RecyclerView whose touch handling can be switched off: while the flag is set, events are
 * neither intercepted nor dispatched.
 */
package com.syrimex.market.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 可以忽略touch事件的列表View
 */
public class DiscardTouchEventRecyclerView extends RecyclerView {
    private boolean discardTouchEvent;

    public DiscardTouchEventRecyclerView(Context context) {
        super(context);
    }

    public DiscardTouchEventRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DiscardTouchEventRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        // Short-circuits, so the superclass never sees the event while discarding.
        return !discardTouchEvent && super.onInterceptTouchEvent(e);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Returning false for ACTION_DOWN tells the parent that this view did not take the
        // gesture.
        return !discardTouchEvent && super.dispatchTouchEvent(ev);
    }

    /**
     * Takes effect on the next event, so a gesture already under way is cut off.
     */
    public void setDiscardTouchEvent(boolean discardTouchEvent) {
        this.discardTouchEvent = discardTouchEvent;
    }
}
