/*
 * Supplies the footer cell for a horizontally loading list and switches it between loading, failed
 * and end views. The callback given to the constructor goes straight to RecyclerLoadMoreFactory.
 * The holder only maps each state to view visibility.
 */
package com.syrimex.market.adapter.itemfactory;

import android.view.View;
import android.view.ViewGroup;

import com.syrimex.market.R;

import me.evdanor.adapter.OnRecyclerLoadMoreListener;
import me.evdanor.adapter.RecyclerLoadMoreFactory;
import me.evdanor.adapter.RecyclerItemHolder;

public final class HorizontalLoadMoreFooterFactory extends RecyclerLoadMoreFactory {

    public HorizontalLoadMoreFooterFactory(OnRecyclerLoadMoreListener adapterSetupCallback) {
        super(adapterSetupCallback);
    }

    @Override
    public final RecyclerItemHolder createHolder(ViewGroup parentView) {
        return new LoadMoreFooterHolder(parentView);
    }

    public final class LoadMoreFooterHolder extends RecyclerLoadMoreFactory.Holder {
        private View loadingView;
        private View failedView;
        private View endView;

        public LoadMoreFooterHolder(ViewGroup parentView) {
            super(R.layout.list_footer_load_more_horizonal, parentView);
        }

        @Override
        public final void onFindViews() {
            loadingView = findViewById(R.id.linear_horizontalLoadMoreFooter_loading);
            failedView = findViewById(R.id.text_horizontalLoadMoreFooter_failed);
            endView = findViewById(R.id.text_horizontalLoadMoreFooter_end);
        }

        /**
         * Hands the failed text to the base class as its error view.
         */
        @Override
        public final View getErrorView() {
            return failedView;
        }

        /**
         * Each of the three state methods shows exactly one of the views and hides the other two,
         * so the footer never shows two states at once.
         */
        @Override
        public final void showLoading() {
            loadingView.setVisibility(View.VISIBLE);
            failedView.setVisibility(View.GONE);
            endView.setVisibility(View.GONE);
        }

        @Override
        public final void showError() {
            loadingView.setVisibility(View.GONE);
            failedView.setVisibility(View.VISIBLE);
            endView.setVisibility(View.GONE);
        }

        @Override
        public final void showEnd() {
            loadingView.setVisibility(View.GONE);
            failedView.setVisibility(View.GONE);
            endView.setVisibility(View.VISIBLE);
        }
    }
}
