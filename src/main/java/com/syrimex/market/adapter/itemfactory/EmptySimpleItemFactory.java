package com.syrimex.market.adapter.itemfactory;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syrimex.market.R;

import me.evdanor.a.s;
import me.evdanor.a.t;

/**
 * 通用Item空视图(TextView)
 */
public final class EmptySimpleItemFactory extends t {

    @Override
    public final boolean a(Object data) {
        // Only EmptySimpleData is accepted; null gives false.
        return data instanceof EmptySimpleData;
    }

    @Override
    public final s a(ViewGroup parent) {
        return new EmptySimpleHolder(parent);
    }

    /**
     * Holds the text shown for an empty list. The text is set as given, and null shows nothing.
     */
    public static final class EmptySimpleData {
        public String text;

        public EmptySimpleData(String text) {
            this.text = text;
        }
    }

    public final class EmptySimpleHolder extends s {

        private TextView titleView;

        public EmptySimpleHolder(ViewGroup parent) {
            super(R.layout.list_item_app_set_list_empty_simple, parent);
        }

        @Override
        public final void v() {
            titleView = (TextView) c(R.id.text_appSetListEmptySimpleItem_title);
        }

        /**
         * Nothing to prepare here; all content comes from the bound data.
         */
        @Override
        public final void a(Context context) {
        }

        @Override
        public final void a(int position, Object data) {
            EmptySimpleData emptySimpleData = (EmptySimpleData) data;
            titleView.setText(emptySimpleData.text);
        }
    }
}
