/*
 * Shows a single line of text as a recycler row. The factory accepts only EmptySimpleData, and its
 * holder puts that object's text into the title of list_item_app_set_list_empty_simple on each
 * bind.
 */
package com.syrimex.market.adapter.itemfactory;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syrimex.market.R;

import me.evdanor.adapter.RecyclerItemHolder;
import me.evdanor.adapter.RecyclerItemFactory;

/**
 * 通用Item空视图(TextView)
 */
public final class EmptySimpleItemFactory extends RecyclerItemFactory {

    @Override
    public final boolean accepts(Object data) {
        return data instanceof EmptySimpleData;
    }

    @Override
    public final RecyclerItemHolder createHolder(ViewGroup parent) {
        return new EmptySimpleHolder(parent);
    }

    /**
     * Plain holder for the message. A null text leaves the title empty when bound.
     */
    public static final class EmptySimpleData {
        public String text;

        public EmptySimpleData(String text) {
            this.text = text;
        }
    }

    public final class EmptySimpleHolder extends RecyclerItemHolder {

        private TextView titleView;

        public EmptySimpleHolder(ViewGroup parent) {
            super(R.layout.list_item_app_set_list_empty_simple, parent);
        }

        @Override
        public final void onFindViews() {
            titleView = (TextView) findViewById(R.id.text_appSetListEmptySimpleItem_title);
        }

        /**
         * Nothing to wire here, since this row sets no click handler.
         */
        @Override
        public final void onConfigViews(Context context) {
        }

        @Override
        public final void onSetData(int position, Object data) {
            EmptySimpleData emptySimpleData = (EmptySimpleData) data;
            titleView.setText(emptySimpleData.text);
        }
    }
}
