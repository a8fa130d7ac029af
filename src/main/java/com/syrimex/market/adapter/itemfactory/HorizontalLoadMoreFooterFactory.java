package com.syrimex.market.adapter.itemfactory;

import android.view.View;
import android.view.ViewGroup;

import com.syrimex.market.R;

import me.evdanor.a.ae;
import me.evdanor.a.o;
import me.evdanor.a.s;

/**
 * Footer for horizontal lists with three mutually exclusive states: loading, failed and end.
 */
public final class HorizontalLoadMoreFooterFactory extends o {

    public HorizontalLoadMoreFooterFactory(ae adapterSetupCallback) {
        super(adapterSetupCallback);
    }

    @Override
    public final s a(ViewGroup parentView) {
        return new LoadMoreFooterHolder(parentView);
    }

    public final class LoadMoreFooterHolder extends o.a {
        private View loadingView;
        private View failedView;
        private View endView;

        public LoadMoreFooterHolder(ViewGroup parentView) {
            super(R.layout.list_footer_load_more_horizonal, parentView);
        }

        @Override
        public final void v() {
            loadingView = c(R.id.linear_horizontalLoadMoreFooter_loading);
            failedView = c(R.id.text_horizontalLoadMoreFooter_failed);
            endView = c(R.id.text_horizontalLoadMoreFooter_end);
        }

        @Override
        public final View w() {
            return failedView;
        }

        /**
         * Each state method shows exactly one of the three views and hides the other two; keep
         * them that way when adding a state.
         */
        @Override
        public final void x() {
            loadingView.setVisibility(View.VISIBLE);
            failedView.setVisibility(View.GONE);
            endView.setVisibility(View.GONE);
        }

        @Override
        public final void y() {
            loadingView.setVisibility(View.GONE);
            failedView.setVisibility(View.VISIBLE);
            endView.setVisibility(View.GONE);
        }

        @Override
        public final void z() {
            loadingView.setVisibility(View.GONE);
            failedView.setVisibility(View.GONE);
            endView.setVisibility(View.VISIBLE);
        }
    }
}
