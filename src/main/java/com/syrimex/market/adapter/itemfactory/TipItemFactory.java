/*
 * Shows plain strings as tip rows: any String in the list is accepted, and its text goes into the
 * single TextView of the topic tip layout.
 */
package com.syrimex.market.adapter.itemfactory;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syrimex.market.R;

public final class TipItemFactory extends me.evdanor.adapter.ListItemFactory {
    @Override
    public final boolean accepts(Object o) {
        // Any String matches, so this factory claims every string item in a list it is registered
        // with.
        return o instanceof String;
    }

    @Override
    public final me.evdanor.adapter.ListItemHolder createHolder(ViewGroup parent) {
        return new TipHolder(parent);
    }

    public final class TipHolder extends me.evdanor.adapter.ListItemHolder {
        private TextView tipText;

        @Override
        public final void onFindViews() {
            tipText = (TextView) findViewById(R.id.text_topicTipListItem_tip);
        }

        /**
         * There is nothing to configure, because the row has no click handling.
         */
        @Override
        public final void onConfigViews(Context context) {

        }

        @Override
        public final void onSetData(int position, Object obj) {
            String text = (String) obj;
            tipText.setText(text);
        }

        public TipHolder(ViewGroup parent) {
            super(R.layout.list_item_topic_tip, parent);
        }
    }
}
