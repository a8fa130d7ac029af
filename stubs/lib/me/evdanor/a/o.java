package me.evdanor.a;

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
public abstract class o extends t {
    static final int IDLE = 0;
    static final int LOADING = 1;
    static final int FAILED = 2;
    static final int END = 3;

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private final ae listener;
    int state = IDLE;
    final ac handle = new ac(this);

    public o(ae listener) {
        this.listener = listener;
    }

    /** The load-more row is not a data row. */
    @Override
    public boolean a(Object data) {
        return false;
    }

    @Override
    public abstract s a(ViewGroup parent);

    /** Makes the row span the whole row of list's grid. */
    public o a(RecyclerView list) {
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
        if (j != null) {
            j.changed();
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
                if (state == LOADING && j != null) {
                    listener.a(j);
                }
            }
        });
    }

    /** The load-more row's holder. */
    public abstract class a extends s<Object> {
        public a(int layoutResId, ViewGroup parent) {
            super(layoutResId, parent);
        }

        /** The error view; a click on it retries. */
        public abstract View w();

        /** Shows the loading state. */
        public abstract void x();

        /** Shows the error state. */
        public abstract void y();

        /** Shows the end state. */
        public abstract void z();

        @Override
        public void a(Context context) {
            View errorView = w();
            if (errorView != null) {
                errorView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        x();
                        request();
                    }
                });
            }
        }

        @Override
        public void a(int position, Object data) {
            if (state == END) {
                z();
            } else if (state == FAILED) {
                y();
            } else {
                x();
                if (state == IDLE) {
                    request();
                }
            }
        }
    }
}
