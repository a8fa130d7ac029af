/*
 * Provides the placeholder row for an empty news set detail list: it matches any AppSet object and
 * inflates a fixed layout. Its holder binds no data, looks up no views and sets no listeners, so
 * the row looks the same for every AppSet.
 */
package com.syrimex.market.adapter.itemfactory;

import android.content.Context;
import android.view.ViewGroup;

import com.syrimex.market.R;
import com.syrimex.market.model.AppSet;

/**
 * 专题详情列表为空提示
 */
public final class EmptyNewsSetItemFactory extends me.evdanor.adapter.ListItemFactory {

    @Override
    public final boolean accepts(Object data) {
        return data instanceof AppSet;
    }

    @Override
    public final me.evdanor.adapter.ListItemHolder createHolder(ViewGroup parent) {
        return new EmptyNewsSetViewHolder(parent);
    }

    public final class EmptyNewsSetViewHolder extends me.evdanor.adapter.ListItemHolder {

        public EmptyNewsSetViewHolder(ViewGroup parent) {
            super(R.layout.list_item_news_set_detail_empty, parent);
        }

        @Override
        public final void onFindViews() {

        }

        @Override
        public final void onSetData(int position, Object data) {

        }

        @Override
        public final void onConfigViews(Context context) {

        }
    }

}
