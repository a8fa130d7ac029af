package me.imid.swipebacklayout.lib;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Stand-in for the swipe-back library's layout (me.imid.swipebacklayout.lib): wraps an activity's
 * content; while the gesture is enabled, a drag that starts at the left edge moves the content right
 * and finishes the activity when released past a third of the width. Written from this project's
 * callers.
 */
public class SwipeBackLayout extends FrameLayout {
    private boolean enableGesture = true;
    private Activity activity;
    private View content;
    private float downX;
    private boolean dragging;
    private final int edgeSize;
    private final int touchSlop;

    public SwipeBackLayout(Context context) {
        super(context);
        edgeSize = (int) (20 * context.getResources().getDisplayMetrics().density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setEnableGesture(boolean enable) {
        enableGesture = enable;
    }

    /** Moves the activity's content into this layout. */
    public void attachToActivity(Activity activity) {
        this.activity = activity;
        android.view.ViewGroup decor = (android.view.ViewGroup) activity.getWindow().getDecorView();
        View decorChild = decor.getChildAt(0);
        // The window is made transparent for the swipe; the content keeps the theme's background.
        android.content.res.TypedArray a = activity.getTheme().obtainStyledAttributes(new int[]{android.R.attr.windowBackground});
        decorChild.setBackgroundResource(a.getResourceId(0, 0));
        a.recycle();
        decor.removeView(decorChild);
        addView(decorChild);
        content = decorChild;
        decor.addView(this);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!enableGesture) {
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            dragging = false;
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && downX <= edgeSize
                && event.getX() - downX > touchSlop) {
            dragging = true;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!enableGesture || content == null) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                return downX <= edgeSize;
            case MotionEvent.ACTION_MOVE:
                content.setTranslationX(Math.max(0, event.getX() - downX));
                return true;
            case MotionEvent.ACTION_UP:
                if (content.getTranslationX() > getWidth() / 3f) {
                    activity.finish();
                    activity.overridePendingTransition(0, 0);
                } else {
                    content.setTranslationX(0);
                }
                dragging = false;
                return true;
            default:
                content.setTranslationX(0);
                dragging = false;
                return true;
        }
    }
}
