/*
 * Provides the list's load-more footer, switching between loading, error and end states on request
 * from the ListLoadMoreFactory base. An optional text colour set on the factory is applied to all
 * three texts when each holder is configured.
 */
package com.syrimex.market.adapter.itemfactory;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syrimex.market.R;

import me.evdanor.adapter.OnListLoadMoreListener;
import me.evdanor.adapter.ListItemHolder;
import me.evdanor.adapter.ListLoadMoreFactory;

public final class LoadMoreItemFactory extends ListLoadMoreFactory {
    /**
     * The value -1 means no colour was set and the layout's colours are kept. Any other value is
     * read only in onConfigViews, so it must be set before holders are configured.
     */
    public int textColor = -1;

    public LoadMoreItemFactory(OnListLoadMoreListener adapterListener) {
        super(adapterListener);
    }

    @Override
    public ListItemHolder createHolder(ViewGroup parent) {
        return new LoadMoreItemHolder(parent);
    }

    public final class LoadMoreItemHolder extends ListLoadMoreFactory.Holder {
        private View loadingView;
        private TextView loadingText;
        private TextView errorText;
        private TextView endText;

        public LoadMoreItemHolder(ViewGroup parent) {
            super(R.layout.list_footer_load_more, parent);
        }

        @Override
        public void onFindViews() {
            loadingView = findViewById(R.id.layout_loadMoreItem_loading);
            loadingText = (TextView) findViewById(R.id.text_loadMoreItem_loading);
            errorText = (TextView) findViewById(R.id.text_loadMoreItem_error);
            endText = (TextView) findViewById(R.id.text_loadMoreItem_end);
        }

        @Override
        public void onConfigViews(Context context) {
            // The base holder's setup runs before any recolouring.
            super.onConfigViews(context);
            if (textColor != -1) {
                loadingText.setTextColor(textColor);
                errorText.setTextColor(textColor);
                endText.setTextColor(textColor);
            }
        }

        @Override
        public View getErrorView() {
            return errorText;
        }

        /**
         * Each of the three state methods shows exactly one of the loading block, the error text
         * and the end text, and hides the other two.
         */
        @Override
        public void showLoading() {
            loadingView.setVisibility(View.VISIBLE);
            errorText.setVisibility(View.GONE);
            endText.setVisibility(View.GONE);
        }

        @Override
        public void showError() {
            loadingView.setVisibility(View.GONE);
            errorText.setVisibility(View.VISIBLE);
            endText.setVisibility(View.GONE);
        }

        @Override
        public void showEnd() {
            loadingView.setVisibility(View.GONE);
            errorText.setVisibility(View.GONE);
            endText.setVisibility(View.VISIBLE);
        }
    }
}
