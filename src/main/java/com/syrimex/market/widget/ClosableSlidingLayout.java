/*
 * Lets the user drag this layout down to dismiss it. Both touch methods share downY and dragging.
 * onInterceptTouchEvent records where a press starts. It starts a drag once the finger has moved
 * down past the touch slop while the target cannot scroll up, and from then on it takes the
 * gesture from the children. onTouchEvent then moves the layout with the finger. On release it
 * either animates the layout off by its own height and calls the listener when that ends, or
 * animates it back to zero.
 */
package com.syrimex.market.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * A sheet that the user can drag down to close. The drag starts only while the target (the
 * scrolling content) is at its top; released past a quarter of the height the sheet slides away
 * and the listener is told, otherwise it springs back.
 */
public class ClosableSlidingLayout extends LinearLayout {

    public interface SlideCloseListener {
        void onSlideClose();
    }

    private View target;
    private SlideCloseListener listener;
    /**
     * Minimum downward travel, in pixels scaled for the screen, before a move counts as a drag.
     */
    private final int touchSlop;
    private float downY;
    private boolean dragging;

    public ClosableSlidingLayout(Context context) {
        this(context, null);
    }

    public ClosableSlidingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setTarget(View target) {
        this.target = target;
    }

    public void setSlideListener(SlideCloseListener listener) {
        this.listener = listener;
    }

    private boolean targetAtTop() {
        // With no target set, the layout counts as at its top, so a drag can start anywhere in it.
        return target == null || !target.canScrollVertically(-1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Raw screen Y is used because setTranslationY moves this layout during a drag,
                // which would shift view-local coordinates under the finger.
                downY = event.getRawY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Only a downward move counts, because the difference must be positive and larger
                // than the slop.
                if (!dragging && event.getRawY() - downY > touchSlop && targetAtTop()) {
                    dragging = true;
                }
                break;
            default:
                break;
        }
        // Once dragging, true makes the remaining events of the gesture go to onTouchEvent instead
        // of the children.
        return dragging || super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Claiming the down press keeps the rest of the gesture coming here when no child
                // took it.
                return true;
            case MotionEvent.ACTION_MOVE:
                // The same check is repeated here because, once this layout has handled the down
                // press itself, later moves arrive here without passing through
                // onInterceptTouchEvent.
                if (!dragging && event.getRawY() - downY > touchSlop && targetAtTop()) {
                    dragging = true;
                }
                if (dragging) {
                    // Clamped at 0 so the layout never rises above its rest place. For example, a
                    // down press at 500 and a move to 620 gives a translation of 120.
                    setTranslationY(Math.max(0, event.getRawY() - downY));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    // The close threshold is a quarter of the height. For a height of 800 it is
                    // 200, so a release at 250 closes the layout and a release at 150 springs it
                    // back.
                    if (getTranslationY() > getHeight() / 4f) {
                        // The listener is called only from the end action, after the slide has
                        // finished.
                        animate().translationY(getHeight()).setDuration(200).withEndAction(new Runnable() {
                            @Override
                            public void run() {
                                if (listener != null) {
                                    listener.onSlideClose();
                                }
                            }
                        }).start();
                    } else {
                        animate().translationY(0).setDuration(200).start();
                    }
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
