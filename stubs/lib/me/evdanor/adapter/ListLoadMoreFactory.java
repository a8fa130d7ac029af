package me.evdanor.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the adapter library's list load-more factory
 * (me.evdanor.adapter.ListLoadMoreFactory): the row at the end of a list adapter that asks its
 * listener (OnListLoadMoreListener) for the next page and shows loading, error or end. The row
 * state lives here, so the factory also works when it is added as a header row. Written from this
 * project's callers.
 */
public abstract class ListLoadMoreFactory extends ListItemFactory {
    static final int IDLE = 0;
    static final int LOADING = 1;
    static final int FAILED = 2;
    static final int END = 3;

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private final OnListLoadMoreListener listener;
    int state = IDLE;
    boolean visible = true;
    final ListLoadMoreHandle handle = new ListLoadMoreHandle(this);

    public ListLoadMoreFactory(OnListLoadMoreListener listener) {
        this.listener = listener;
    }

    /** The load-more row is not a data row. */
    @Override
    public boolean accepts(Object data) {
        return false;
    }

    @Override
    public abstract ListItemHolder createHolder(ViewGroup parent);

    public void setVisible(boolean visible) {
        this.visible = visible;
        refresh();
    }

    public void setLoadFailed() {
        state = FAILED;
        refresh();
    }

    void end(boolean end) {
        state = end ? END : IDLE;
        refresh();
    }

    /** A page arrived (or the list was replaced): the next bind asks again. */
    void loaded() {
        if (state == LOADING) {
            state = IDLE;
        }
    }

    private void refresh() {
        if (attachedAdapter != null) {
            attachedAdapter.changed();
        }
    }

    private void request() {
        state = LOADING;
        if (listener == null) {
            return;
        }
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (state == LOADING && attachedAdapter != null) {
                    listener.onLoadMore(attachedAdapter);
                }
            }
        });
    }

    /** The load-more row's holder. */
    public abstract class Holder extends ListItemHolder<Object> {
        public Holder(int layoutResId, ViewGroup parent) {
            super(layoutResId, parent);
        }

        /** The error view; a click on it retries. */
        public abstract View getErrorView();

        /** Shows the loading state. */
        public abstract void showLoading();

        /** Shows the error state. */
        public abstract void showError();

        /** Shows the end state. */
        public abstract void showEnd();

        @Override
        public void onConfigViews(Context context) {
            View errorView = getErrorView();
            if (errorView != null) {
                errorView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showLoading();
                        request();
                    }
                });
            }
        }

        @Override
        public void onSetData(int position, Object data) {
            if (state == END) {
                showEnd();
            } else if (state == FAILED) {
                showError();
            } else {
                showLoading();
                if (state == IDLE) {
                    request();
                }
            }
        }
    }
}
