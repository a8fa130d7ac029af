package me.evdanor.shl;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * Stand-in for the scroll header library's ScrollHeaderLayout (me.evdanor.shl): a vertical layout
 * whose first child is a header; a vertical drag scrolls the layout until the header has collapsed
 * to the title bar's height, and the listener gets the collapse as a 0..1 fraction. The content below
 * the header gets the height the header gives up. Written from this project's callers.
 */
public class ScrollHeaderLayout extends LinearLayout {
    private int titleBarHeight;
    private OnScrollListener scrollListener;
    private float lastY;
    private boolean dragging;
    private final int touchSlop;

    public ScrollHeaderLayout(Context context) {
        this(context, null);
    }

    public ScrollHeaderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setTitleBarHeight(int px) {
        titleBarHeight = px;
        requestLayout();
    }

    public void setOnScrollListener(OnScrollListener listener) {
        scrollListener = listener;
    }

    private int maxScroll() {
        View header = getChildCount() > 0 ? getChildAt(0) : null;
        return header == null ? 0 : Math.max(0, header.getMeasuredHeight() - titleBarHeight);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (getChildCount() > 1) {
            // The content may grow by what the header gives up when collapsed.
            View content = getChildAt(getChildCount() - 1);
            int height = MeasureSpec.getSize(heightMeasureSpec) - titleBarHeight;
            for (int index = 1; index < getChildCount() - 1; index++) {
                height -= getChildAt(index).getMeasuredHeight();
            }
            if (height > 0) {
                content.measure(MeasureSpec.makeMeasureSpec(content.getMeasuredWidth(), MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - lastY;
                // Up drags collapse while the header shows; down drags expand while collapsed.
                if (Math.abs(dy) > touchSlop && ((dy < 0 && getScrollY() < maxScroll()) || (dy > 0 && getScrollY() > 0 && !canChildScrollUp()))) {
                    dragging = true;
                    lastY = event.getY();
                }
                break;
            default:
                break;
        }
        return dragging;
    }

    private boolean canChildScrollUp() {
        View content = getChildAt(getChildCount() - 1);
        return content != null && content.canScrollVertically(-1);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - lastY;
                lastY = event.getY();
                scrollTo(0, (int) Math.max(0, Math.min(maxScroll(), getScrollY() - dy)));
                return true;
            default:
                dragging = false;
                return true;
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        int max = maxScroll();
        if (scrollListener != null) {
            scrollListener.onScroll(max > 0 ? (float) t / max : 0f);
        }
    }

    /** Told as the header collapses: 0 shown in full, 1 collapsed. */
    public interface OnScrollListener {
        void onScroll(float offset);
    }
}
