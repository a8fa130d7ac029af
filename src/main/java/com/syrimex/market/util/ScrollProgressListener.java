/*
 * Converts an AbsListView's scroll of its first row into a progress from 0 to 1 and reports each
 * change through onProgressChanged.
 */
package com.syrimex.market.util;

import android.view.View;
import android.widget.AbsListView;

public abstract class ScrollProgressListener implements AbsListView.OnScrollListener {
    private int scrollRange = -1;
    private int scrollTop = -1;
    private boolean collapsed;
    public int heightOffset;
    /**
     * When set (above 0), the scroll distance over which progress goes from 0 to 1, instead of
     * the first row's height less heightOffset.
     */
    public int distance;
    public float progress = -1;

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (firstVisibleItem == 0) {
            collapsed = false;
            View child = view.getChildAt(0);
            if (child != null) {
                scrollTop = Math.abs(child.getTop());
                // With row 0 visible, progress is its top offset divided by the range and clamped.
                // A top of -60 and a range of 200 give 0.3. A positive distance replaces the
                // row-based range.
                scrollRange = distance > 0 ? distance : getViewHeight(child) - heightOffset;
                final float progress = Math.min(Math.max((float) scrollTop / scrollRange, 0), 1);
                if (this.progress != progress) {
                    onProgressChanged(progress);
                    this.progress = progress;
                }
            }
        } else {
            // Once row 0 leaves after at least one measurement, progress is pushed to 1 a single
            // time. collapsed is cleared when row 0 returns.
            if (!collapsed && scrollRange != -1 && scrollTop != -1) {
                collapsed = true;
                if (this.progress != 1) {
                    onProgressChanged(1);
                    this.progress = 1;
                }
            }

        }
    }

    protected int getViewHeight(View view) {
        return view.getHeight();
    }

    abstract protected void onProgressChanged(float progress);
}
