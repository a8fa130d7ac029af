package me.evdanor.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the adapter library's RecyclerView load-more factory
 * (me.evdanor.adapter.RecyclerLoadMoreFactory): the row at the end of a RecyclerView adapter that
 * asks its listener (OnRecyclerLoadMoreListener) for the next page and shows loading, error or end.
 * Written from this project's callers.
 */
public abstract class RecyclerLoadMoreFactory extends RecyclerItemFactory {
    static final int IDLE = 0;
    static final int LOADING = 1;
    static final int FAILED = 2;
    static final int END = 3;

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private final OnRecyclerLoadMoreListener listener;
    int state = IDLE;
    final RecyclerLoadMoreHandle handle = new RecyclerLoadMoreHandle(this);

    public RecyclerLoadMoreFactory(OnRecyclerLoadMoreListener listener) {
        this.listener = listener;
    }

    /** The load-more row is not a data row. */
    @Override
    public boolean accepts(Object data) {
        return false;
    }

    @Override
    public abstract RecyclerItemHolder createHolder(ViewGroup parent);

    /** Makes the row span the whole row of list's grid. */
    public RecyclerLoadMoreFactory setLoadMoreFullSpan(RecyclerView list) {
        fullSpan(list);
        return this;
    }

    void end(boolean end) {
        state = end ? END : IDLE;
        refresh();
    }

    void failed() {
        state = FAILED;
        refresh();
    }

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
    public abstract class Holder extends RecyclerItemHolder<Object> {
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
