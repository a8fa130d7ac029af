/*
 * Turns a RecyclerView's scroll into a progress from 0 to 1 while the first item scrolls out, and
 * reports changes through onProgressChanged.
 */
package com.syrimex.market.util;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 当第一个项滚动时，仅在此项一高度范围以余滚动时当作滚动progress处理。
 */
public abstract class RecyclerScrollProgressListener extends RecyclerView.OnScrollListener {
    public int headerOffset;
    private int maxScroll = -1;
    private int scrollY;
    private float lastProgress = -1;

    @Override
    public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        // scrollY sums every dy and is re-read from the first item's position while it is attached.
        scrollY += dy;
        final View child = recyclerView.getChildAt(0);
        if (child != null) {
            float progress = 1;
            if (recyclerView.getChildAdapterPosition(child) == 0) {
                scrollY = recyclerView.getPaddingTop()
                        - recyclerView.getLayoutManager().getDecoratedTop(child);
                // Range is the item's height less headerOffset. Height 300, offset 100 and 50
                // pixels scrolled give 0.25. Past the range, or without item 0 on top, progress is
                // 1.
                maxScroll = child.getHeight() - headerOffset;
                if (scrollY < maxScroll) {
                    progress = (float) scrollY / maxScroll;
                }
                progress = Math.min(Math.max(progress, 0), 1);
            }
            // lastProgress starts at -1, so the first value is always sent.
            if (lastProgress != progress) {
                onProgressChanged(progress);
                lastProgress = progress;
            }
        }
    }

    protected abstract void onProgressChanged(float progress);
}
