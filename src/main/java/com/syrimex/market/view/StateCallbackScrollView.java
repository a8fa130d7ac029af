package com.syrimex.market.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A ScrollView that reports its vertical scroll position to a listener.
 */
public class StateCallbackScrollView extends ScrollView {

    public interface OnScrollListener {
        void onScrollChanged(int scrollY);
    }

    private OnScrollListener listener;

    public StateCallbackScrollView(Context context) {
        super(context);
    }

    public StateCallbackScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollChangeListener(OnScrollListener listener) {
        this.listener = listener;
    }

    /**
     * True while the content is scrolled to its top.
     */
    public boolean isAtTop() {
        return getScrollY() <= 0;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (listener != null) {
            listener.onScrollChanged(t);
        }
    }
}
