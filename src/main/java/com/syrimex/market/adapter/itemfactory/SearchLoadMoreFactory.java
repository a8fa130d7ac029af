package com.syrimex.market.adapter.itemfactory;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrimex.market.R;

import me.evdanor.a.ad;
import me.evdanor.a.k;
import me.evdanor.a.n;

/**
 * 搜索结果加载更多条目工厂
 */
public final class SearchLoadMoreFactory extends n {

    public SearchLoadMoreFactory(ad adapterListener) {
        super(adapterListener);
    }

    @Override
    public k a(ViewGroup parent) {
        return new SearchLoadMoreHolder(parent);
    }

    /**
     * Unlike the other footers, the end state here is a LinearLayout from
     * list_footer_load_more_search rather than a single text.
     */
    public final class SearchLoadMoreHolder extends n.a {
        private View loadingView;
        private TextView errorText;
        private LinearLayout endLayout;

        public SearchLoadMoreHolder(ViewGroup parent) {
            super(R.layout.list_footer_load_more_search, parent);
        }

        @Override
        public void a() {
            // Loading and error ids match the other footers. The end view uses its own id.
            loadingView = b(R.id.layout_loadMoreItem_loading);
            errorText = (TextView) b(R.id.text_loadMoreItem_error);
            endLayout = (LinearLayout) b(R.id.layout_loadMoreItem_end);
        }

        @Override
        public View b() {
            return errorText;
        }

        @Override
        public void c() {
            // After each call exactly one of loading, error and end layout is visible.
            loadingView.setVisibility(View.VISIBLE);
            errorText.setVisibility(View.GONE);
            endLayout.setVisibility(View.GONE);
        }

        @Override
        public void d() {
            loadingView.setVisibility(View.GONE);
            errorText.setVisibility(View.VISIBLE);
            endLayout.setVisibility(View.GONE);
        }

        @Override
        public void e() {
            loadingView.setVisibility(View.GONE);
            errorText.setVisibility(View.GONE);
            endLayout.setVisibility(View.VISIBLE);
        }
    }
}
