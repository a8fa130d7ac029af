/*
 * Renders a SearchResultTitleDivider marker as either a title row or a divider row, using one
 * layout and switching which of its two text views is visible.
 */
package com.syrimex.market.adapter.itemfactory;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syrimex.market.R;
import com.syrimex.market.model.SearchResultTitleDivider;

/**
 * 搜索结果标题/分隔条
 */
public final class SearchTitleDividerItemFactory extends me.evdanor.adapter.ListItemFactory {
    @Override
    public final boolean accepts(Object data) {
        // Matches any SearchResultTitleDivider value.
        return data instanceof SearchResultTitleDivider;
    }

    @Override
    public final me.evdanor.adapter.ListItemHolder createHolder(ViewGroup parent) {
        return new SearchTitleDividerHolder(parent);
    }

    public final class SearchTitleDividerHolder extends me.evdanor.adapter.ListItemHolder {
        private TextView titleView;

        private TextView dividerView;

        public SearchTitleDividerHolder(ViewGroup parent) {
            super(R.layout.list_item_search_title_divider, parent);
        }

        @Override
        public final void onFindViews() {
            titleView = (TextView) findViewById(R.id.text_searchResultItem_title);
            dividerView = (TextView) findViewById(R.id.tv_divider);
        }

        /**
         * Nothing to set up; visibility is decided on every bind.
         */
        @Override
        public final void onConfigViews(Context context) {
        }

        @Override
        public final void onSetData(int groupPosition, Object o) {
            SearchResultTitleDivider data = (SearchResultTitleDivider) o;
            // Exactly one view shows for the title and divider cases, and any other value hides
            // both. A null item throws here, because a switch on an enum reads the value.
            switch (data) {
                case SEARCH_RESULT_TITLE:
                    titleView.setVisibility(View.VISIBLE);
                    dividerView.setVisibility(View.GONE);
                    break;

                case SEARCH_RESULT_DIVIDER:
                    dividerView.setVisibility(View.VISIBLE);
                    titleView.setVisibility(View.GONE);
                    break;

                default:
                    dividerView.setVisibility(View.GONE);
                    titleView.setVisibility(View.GONE);
                    break;
            }
        }
    }

}
