/*
 * Provides a plain three-state load-more footer for RecyclerView adapters. The
 * RecyclerLoadMoreFactory base decides when it shows loading, error or end, and this holder only
 * toggles view visibility.
 */
package com.syrimex.market.adapter.itemfactory;

import android.view.View;
import android.view.ViewGroup;

import com.syrimex.market.R;

import me.evdanor.adapter.OnRecyclerLoadMoreListener;
import me.evdanor.adapter.RecyclerLoadMoreFactory;
import me.evdanor.adapter.RecyclerItemHolder;

/**
 * Footer on the RecyclerLoadMoreFactory base using the same layout and view ids as
 * LoadMoreItemFactory, without the text color option.
 */
public final class SimpleLoadMoreFactory extends RecyclerLoadMoreFactory {
    public SimpleLoadMoreFactory(OnRecyclerLoadMoreListener setupCallback) {
        super(setupCallback);
    }

    @Override
    public RecyclerItemHolder createHolder(ViewGroup parent) {
        return new SimpleLoadMoreHolder(parent);
    }

    /**
     * Holds the three state views found in onFindViews. Each state method makes exactly one of
     * them visible.
     */
    public final class SimpleLoadMoreHolder extends RecyclerLoadMoreFactory.Holder {
        private View loadingView;
        private View errorView;
        private View endView;

        public SimpleLoadMoreHolder(ViewGroup parent) {
            super(R.layout.list_footer_load_more, parent);
        }

        @Override
        public void onFindViews() {
            loadingView = findViewById(R.id.layout_loadMoreItem_loading);
            errorView = findViewById(R.id.text_loadMoreItem_error);
            endView = findViewById(R.id.text_loadMoreItem_end);
        }

        @Override
        public View getErrorView() {
            // Returns the same view that showError makes visible.
            return errorView;
        }

        /**
         * Shows only the loading block, so a footer that was previously in the error or end state
         * is fully reset.
         */
        @Override
        public void showLoading() {
            loadingView.setVisibility(View.VISIBLE);
            errorView.setVisibility(View.GONE);
            endView.setVisibility(View.GONE);
        }

        @Override
        public void showError() {
            loadingView.setVisibility(View.GONE);
            errorView.setVisibility(View.VISIBLE);
            endView.setVisibility(View.GONE);
        }

        /**
         * Shows only the end text and hides both the loading block and the error view.
         */
        @Override
        public void showEnd() {
            loadingView.setVisibility(View.GONE);
            errorView.setVisibility(View.GONE);
            endView.setVisibility(View.VISIBLE);
        }
    }
}
