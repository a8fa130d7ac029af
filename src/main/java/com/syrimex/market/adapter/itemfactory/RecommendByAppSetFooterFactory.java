package com.syrimex.market.adapter.itemfactory;

import android.view.View;
import android.view.ViewGroup;

import com.syrimex.market.R;
import com.syrimex.market.log.PageRecord;
import com.syrimex.market.net.RequestOwner;
import com.syrimex.market.net.request.RecommendByAppSetRequest;
import com.syrimex.market.widget.RecommendByAppSet;

import me.evdanor.a.ae;
import me.evdanor.a.o;
import me.evdanor.a.s;

/**
 * Load-more footer that, in its end state, also shows a recommended app set for appSetId.
 */
public final class RecommendByAppSetFooterFactory extends o {
    int appSetId;

    PageRecord pageLogger;
    RequestOwner requestHelper;

    public RecommendByAppSetFooterFactory(int appSetId, PageRecord pageLogger, RequestOwner requestHelper, ae setupCallback) {
        super(setupCallback);

        this.pageLogger = pageLogger;
        this.requestHelper = requestHelper;
        this.appSetId = appSetId;
    }

    @Override
    public s a(ViewGroup parent) {
        return new RecommendByAppSetFooterHolder(parent);
    }

    public final class RecommendByAppSetFooterHolder extends o.a {
        private View loadingView;
        private View errorView;
        private View endView;

        private RecommendByAppSet appSetView;

        public RecommendByAppSetFooterHolder(ViewGroup parent) {
            super(R.layout.list_footer_load_more_appset, parent);
        }

        @Override
        public void v() {
            loadingView = c(R.id.layout_loadMoreItem_loading);
            errorView = c(R.id.text_loadMoreItem_error);
            endView = c(R.id.text_loadMoreItem_end);

            appSetView = (RecommendByAppSet) c(R.id.recommend_loadMoreItem_appSet);
        }

        @Override
        public View w() {
            // Returns the same view that y() makes visible.
            return errorView;
        }

        @Override
        public void x() {
            // Loading and error states hide the app set view. Only the end state shows it.
            loadingView.setVisibility(View.VISIBLE);
            errorView.setVisibility(View.GONE);
            endView.setVisibility(View.GONE);

            appSetView.setVisibility(View.GONE);
        }

        @Override
        public void y() {
            loadingView.setVisibility(View.GONE);
            errorView.setVisibility(View.VISIBLE);
            endView.setVisibility(View.GONE);

            appSetView.setVisibility(View.GONE);
        }

        @Override
        public void z() {
            loadingView.setVisibility(View.GONE);
            errorView.setVisibility(View.GONE);
            endView.setVisibility(View.VISIBLE);

            // Logger and request owner are handed over on every end state, before any request uses
            // them.
            appSetView.logger = pageLogger;
            appSetView.callback = requestHelper;
            // A request is created at most once. Once the adapter exists only a refresh happens,
            // and while request is non-null nothing new starts.
            if (appSetView.recyclerView.getAdapter() != null) {
                // 已有数据时只刷新列表
                appSetView.recyclerView.getAdapter().notifyDataSetChanged();
            } else if (appSetView.request == null) {
                appSetView.setVisibility(View.INVISIBLE);
                appSetView.request = new RecommendByAppSetRequest(appSetView.getContext(), appSetId, new RecommendByAppSet.AppSetResponseListener(appSetView, appSetId));
                appSetView.request.commitFor(appSetView.callback);
            }
            // Runs on every path, so the view ends VISIBLE even right after a new request was
            // started.
            appSetView.setVisibility(View.VISIBLE);
        }
    }
}
