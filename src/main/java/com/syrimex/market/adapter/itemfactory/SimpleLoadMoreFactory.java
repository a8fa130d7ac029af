package com.syrimex.market.adapter.itemfactory;

import android.view.View;
import android.view.ViewGroup;

import com.syrimex.market.R;

import me.evdanor.a.ae;
import me.evdanor.a.o;
import me.evdanor.a.s;

/**
 * Footer on the o base using the same layout and view ids as LoadMoreItemFactory, without the text
 * color option.
 */
public final class SimpleLoadMoreFactory extends o {
    public SimpleLoadMoreFactory(ae setupCallback) {
        super(setupCallback);
    }

    @Override
    public s a(ViewGroup parent) {
        return new SimpleLoadMoreHolder(parent);
    }

    public final class SimpleLoadMoreHolder extends o.a {
        private View loadingView;
        private View errorView;
        private View endView;

        public SimpleLoadMoreHolder(ViewGroup parent) {
            super(R.layout.list_footer_load_more, parent);
        }

        @Override
        public void v() {
            loadingView = c(R.id.layout_loadMoreItem_loading);
            errorView = c(R.id.text_loadMoreItem_error);
            endView = c(R.id.text_loadMoreItem_end);
        }

        @Override
        public View w() {
            return errorView;
        }

        @Override
        public void x() {
            // Each state shows exactly one of loading, error and end and hides the rest.
            loadingView.setVisibility(View.VISIBLE);
            errorView.setVisibility(View.GONE);
            endView.setVisibility(View.GONE);
        }

        @Override
        public void y() {
            loadingView.setVisibility(View.GONE);
            errorView.setVisibility(View.VISIBLE);
            endView.setVisibility(View.GONE);
        }

        @Override
        public void z() {
            loadingView.setVisibility(View.GONE);
            errorView.setVisibility(View.GONE);
            endView.setVisibility(View.VISIBLE);
        }
    }
}
