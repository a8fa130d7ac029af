package com.syrimex.market.adapter.itemfactory;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syrimex.market.R;

/**
 * Plain text tip row. Any String in the list is rendered by this factory.
 */
public final class TipItemFactory extends me.evdanor.a.l {
    @Override
    public final boolean a(Object o) {
        return o instanceof String;
    }

    @Override
    public final me.evdanor.a.k a(ViewGroup parent) {
        return new TipHolder(parent);
    }

    public final class TipHolder extends me.evdanor.a.k {
        private TextView tipText;

        @Override
        public final void a() {
            tipText = (TextView) b(R.id.text_topicTipListItem_tip);
        }

        /**
         * Nothing to configure once; the text is set on each bind.
         */
        @Override
        public final void a(Context context) {

        }

        @Override
        public final void a(int position, Object obj) {
            String text = (String) obj;
            tipText.setText(text);
        }

        public TipHolder(ViewGroup parent) {
            super(R.layout.list_item_topic_tip, parent);
        }
    }
}
