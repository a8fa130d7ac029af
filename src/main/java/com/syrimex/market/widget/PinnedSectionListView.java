/*
 * Keeps a copy of the current section header drawn over the top of the list. The internal scroll
 * listener forwards each callback to the caller's listener, then calls updatePinnedView. That
 * method finds the nearest pinned position at or above the first visible row and builds a separate
 * view for it from the adapter, rebuilding only when the section changes. It also computes how far
 * the next visible header pushes that copy up. dispatchDraw paints the copy after the real rows.
 * The fields pinnedView, pinnedPosition and pinnedOffset carry that state between scrolling and
 * drawing.
 */
package com.syrimex.market.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView that keeps the current section's header row drawn at its top while the rows of that
 * section scroll under it; the next header pushes it up. Header rows are those whose view type the
 * adapter reports as pinned.
 */
public class PinnedSectionListView extends ListView {

    public interface PinnedSectionListAdapter extends ListAdapter {
        boolean isItemViewTypePinned(int viewType);
    }

    /**
     * Not a child of the list: a standalone view from the adapter, measured and laid out by hand.
     */
    private View pinnedView;
    /**
     * Adapter position of the cached copy; -1 when nothing is pinned.
     */
    private int pinnedPosition = -1;
    /**
     * Vertical shift applied when drawing the copy; it is 0 or negative.
     */
    private int pinnedOffset;
    /**
     * The caller's scroll listener, which receives every callback the internal listener gets.
     */
    private OnScrollListener delegate;

    private final OnScrollListener scrollListener = new OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (delegate != null) {
                delegate.onScrollStateChanged(view, scrollState);
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if (delegate != null) {
                delegate.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }
            updatePinnedView(firstVisibleItem, visibleItemCount);
        }
    };

    public PinnedSectionListView(Context context) {
        this(context, null);
    }

    public PinnedSectionListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Registers the internal listener on the superclass. Because of the override below,
        // callers can never replace it; their listener becomes the delegate.
        super.setOnScrollListener(scrollListener);
    }

    @Override
    public void setOnScrollListener(OnScrollListener listener) {
        this.delegate = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Positions from the old adapter mean nothing for the new one.
        pinnedView = null;
        pinnedPosition = -1;
        super.setAdapter(adapter);
    }

    @Override
    protected void layoutChildren() {
        // The rows may have changed: the copy is made again from the adapter after the layout.
        pinnedView = null;
        super.layoutChildren();
    }

    private boolean isPinned(ListAdapter adapter, int position) {
        // An adapter that does not implement PinnedSectionListAdapter never has pinned rows.
        return adapter instanceof PinnedSectionListAdapter
                && ((PinnedSectionListAdapter) adapter).isItemViewTypePinned(adapter.getItemViewType(position));
    }

    private void updatePinnedView(int firstVisible, int visibleCount) {
        ListAdapter adapter = getAdapter();
        if (adapter == null || visibleCount == 0 || firstVisible >= adapter.getCount()) {
            pinnedView = null;
            return;
        }
        int section = -1;
        // Walks back from the first visible row to the nearest header; section stays -1 when no
        // row at or above it is pinned.
        for (int i = firstVisible; i >= 0; i--) {
            if (isPinned(adapter, i)) {
                section = i;
                break;
            }
        }
        // The header itself at the very top needs no copy.
        View first = getChildAt(0);
        if (section < 0 || (section == firstVisible && first != null && first.getTop() >= getPaddingTop())) {
            pinnedView = null;
            pinnedPosition = -1;
            return;
        }
        if (section != pinnedPosition || pinnedView == null) {
            // A null convertView makes the adapter create a new view rather than reuse one of the
            // list's rows.
            View view = adapter.getView(section, null, this);
            // The width is exactly the list's inner width. The height is unbounded unless the
            // view's layout params ask for a fixed positive height.
            int widthSpec = MeasureSpec.makeMeasureSpec(getWidth() - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY);
            int heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            if (view.getLayoutParams() != null && view.getLayoutParams().height > 0) {
                heightSpec = MeasureSpec.makeMeasureSpec(view.getLayoutParams().height, MeasureSpec.EXACTLY);
            }
            view.measure(widthSpec, heightSpec);
            // Laid out at the origin; dispatchDraw translates the canvas to place it.
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
            pinnedView = view;
            pinnedPosition = section;
        }
        // The next header pushes the pinned copy up.
        pinnedOffset = 0;
        int height = pinnedView.getHeight();
        // Only the first header after the top row is looked at, because of the break.
        for (int i = 1; i < visibleCount && firstVisible + i < adapter.getCount(); i++) {
            if (isPinned(adapter, firstVisible + i)) {
                View next = getChildAt(i);
                if (next != null && next.getTop() < height + getPaddingTop()) {
                    // For example, with a copy 48 high, top padding 0 and the next header's top at
                    // 30, the offset is 30 - 48 = -18, so the copy is drawn 18 pixels higher.
                    pinnedOffset = next.getTop() - height - getPaddingTop();
                }
                break;
            }
        }
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Drawing the copy after the rows puts it on top of them.
        super.dispatchDraw(canvas);
        if (pinnedView != null) {
            canvas.save();
            canvas.translate(getPaddingLeft(), getPaddingTop() + pinnedOffset);
            canvas.clipRect(0, 0, pinnedView.getWidth(), pinnedView.getHeight());
            drawChild(canvas, pinnedView, getDrawingTime());
            canvas.restore();
        }
    }
}
