package com.syrimex.market.adapter.itemfactory;

import android.content.Context;
import android.view.ViewGroup;

import com.syrimex.market.R;
import com.syrimex.market.model.AppSet;

/**
 * 专题详情列表为空提示
 */
public final class EmptyNewsSetItemFactory extends me.evdanor.a.l {

    @Override
    public final boolean a(Object data) {
        // Matches any AppSet. The layout is static, so the binding methods below have nothing to
        // fill in.
        return data instanceof AppSet;
    }

    @Override
    public final me.evdanor.a.k a(ViewGroup parent) {
        return new EmptyNewsSetViewHolder(parent);
    }

    public final class EmptyNewsSetViewHolder extends me.evdanor.a.k {

        public EmptyNewsSetViewHolder(ViewGroup parent) {
            super(R.layout.list_item_news_set_detail_empty, parent);
        }

        @Override
        public final void a() {

        }

        @Override
        public final void a(int position, Object data) {

        }

        @Override
        public final void a(Context context) {

        }
    }

}
