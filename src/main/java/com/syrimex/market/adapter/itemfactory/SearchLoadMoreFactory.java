/*
 * Provides the search results' load-more footer, switching between loading, error and end states
 * on request from the ListLoadMoreFactory base. Unlike the plain footer, its end state is a layout
 * block rather than a single text.
 */
package com.syrimex.market.adapter.itemfactory;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrimex.market.R;

import me.evdanor.adapter.OnListLoadMoreListener;
import me.evdanor.adapter.ListItemHolder;
import me.evdanor.adapter.ListLoadMoreFactory;

/**
 * 搜索结果加载更多条目工厂
 */
public final class SearchLoadMoreFactory extends ListLoadMoreFactory {

    public SearchLoadMoreFactory(OnListLoadMoreListener adapterListener) {
        super(adapterListener);
    }

    @Override
    public ListItemHolder createHolder(ViewGroup parent) {
        return new SearchLoadMoreHolder(parent);
    }

    public final class SearchLoadMoreHolder extends ListLoadMoreFactory.Holder {
        private View loadingView;
        private TextView errorText;
        /**
         * The end state is a LinearLayout block that is shown or hidden as a unit.
         */
        private LinearLayout endLayout;

        public SearchLoadMoreHolder(ViewGroup parent) {
            super(R.layout.list_footer_load_more_search, parent);
        }

        @Override
        public void onFindViews() {
            loadingView = findViewById(R.id.layout_loadMoreItem_loading);
            errorText = (TextView) findViewById(R.id.text_loadMoreItem_error);
            endLayout = (LinearLayout) findViewById(R.id.layout_loadMoreItem_end);
        }

        @Override
        public View getErrorView() {
            // Returns the same text that showError makes visible.
            return errorText;
        }

        /**
         * Each state method shows exactly one of loading, error and the end block, and hides the
         * other two.
         */
        @Override
        public void showLoading() {
            loadingView.setVisibility(View.VISIBLE);
            errorText.setVisibility(View.GONE);
            endLayout.setVisibility(View.GONE);
        }

        @Override
        public void showError() {
            loadingView.setVisibility(View.GONE);
            errorText.setVisibility(View.VISIBLE);
            endLayout.setVisibility(View.GONE);
        }

        @Override
        public void showEnd() {
            loadingView.setVisibility(View.GONE);
            errorText.setVisibility(View.GONE);
            endLayout.setVisibility(View.VISIBLE);
        }
    }
}
