/*
 * Builds the RecyclerView load-more footer for an app set, which adds an embedded recommendation
 * block to the loading, error and end states. The block stays hidden during loading and error. On
 * the end state it receives the page logger and request owner. It then either refreshes its
 * existing adapter or, if it has no adapter and no request yet, starts one recommendation request
 * for the given app set id. The factory's constructor values are shared by every holder it
 * creates.
 */
package com.syrimex.market.adapter.itemfactory;

import android.view.View;
import android.view.ViewGroup;

import com.syrimex.market.R;
import com.syrimex.market.log.PageRecord;
import com.syrimex.market.net.RequestOwner;
import com.syrimex.market.net.request.RecommendByAppSetRequest;
import com.syrimex.market.widget.RecommendByAppSet;

import me.evdanor.adapter.OnRecyclerLoadMoreListener;
import me.evdanor.adapter.RecyclerLoadMoreFactory;
import me.evdanor.adapter.RecyclerItemHolder;

public final class RecommendByAppSetFooterFactory extends RecyclerLoadMoreFactory {
    /**
     * Used both for the recommendation request and for its response listener.
     */
    int appSetId;

    /**
     * These are handed to the embedded view on each showEnd, not at construction.
     */
    PageRecord pageLogger;
    RequestOwner requestHelper;

    public RecommendByAppSetFooterFactory(int appSetId, PageRecord pageLogger, RequestOwner requestHelper, OnRecyclerLoadMoreListener setupCallback) {
        super(setupCallback);

        this.pageLogger = pageLogger;
        this.requestHelper = requestHelper;
        this.appSetId = appSetId;
    }

    @Override
    public RecyclerItemHolder createHolder(ViewGroup parent) {
        return new RecommendByAppSetFooterHolder(parent);
    }

    public final class RecommendByAppSetFooterHolder extends RecyclerLoadMoreFactory.Holder {
        private View loadingView;
        private View errorView;
        private View endView;

        private RecommendByAppSet appSetView;

        public RecommendByAppSetFooterHolder(ViewGroup parent) {
            super(R.layout.list_footer_load_more_appset, parent);
        }

        @Override
        public void onFindViews() {
            loadingView = findViewById(R.id.layout_loadMoreItem_loading);
            errorView = findViewById(R.id.text_loadMoreItem_error);
            endView = findViewById(R.id.text_loadMoreItem_end);

            appSetView = (RecommendByAppSet) findViewById(R.id.recommend_loadMoreItem_appSet);
        }

        @Override
        public View getErrorView() {
            // Returns the same view that showError() makes visible.
            return errorView;
        }

        @Override
        public void showLoading() {
            loadingView.setVisibility(View.VISIBLE);
            errorView.setVisibility(View.GONE);
            endView.setVisibility(View.GONE);

            // The recommendation block belongs only to the end state, so loading and error hide it
            // completely.
            appSetView.setVisibility(View.GONE);
        }

        @Override
        public void showError() {
            loadingView.setVisibility(View.GONE);
            errorView.setVisibility(View.VISIBLE);
            endView.setVisibility(View.GONE);

            appSetView.setVisibility(View.GONE);
        }

        @Override
        public void showEnd() {
            loadingView.setVisibility(View.GONE);
            errorView.setVisibility(View.GONE);
            endView.setVisibility(View.VISIBLE);

            // Logger and request owner are reassigned on every end state, before any refresh or
            // request happens.
            appSetView.logger = pageLogger;
            appSetView.callback = requestHelper;
            // If an adapter already exists, only the list is refreshed. Otherwise a request is
            // made only if none has been created on this view.
            if (appSetView.recyclerView.getAdapter() != null) {
                // 已有数据时只刷新列表
                appSetView.recyclerView.getAdapter().notifyDataSetChanged();
            } else if (appSetView.request == null) {
                appSetView.setVisibility(View.INVISIBLE);
                // The request field also acts as a guard. Once it is set, later end states with no
                // adapter neither build nor commit another request.
                appSetView.request = new RecommendByAppSetRequest(appSetView.getContext(), appSetId, new RecommendByAppSet.AppSetResponseListener(appSetView, appSetId));
                appSetView.request.commitFor(appSetView.callback);
            }
            // The block is made visible on every end state, whichever branch ran above.
            appSetView.setVisibility(View.VISIBLE);
        }
    }
}
