package com.syrimex.market.adapter.itemfactory;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.syrimex.market.R;

import me.evdanor.a.s;
import me.evdanor.a.t;

/**
 * Matches any String item, so it must not share an adapter with another factory that also claims
 * strings.
 */
public final class HorizontalListHeadFactory extends t {
    public OnListHeadClickListener listener;

    public HorizontalListHeadFactory(OnListHeadClickListener listener) {
        this.listener = listener;
    }

    @Override
    public final boolean a(Object data) {
        return data instanceof String;
    }

    @Override
    public final s a(ViewGroup parentView) {
        return new ListHeadHolder(parentView);
    }

    interface OnListHeadClickListener {
        void onHeadClick();
    }

    public final class ListHeadHolder extends s {

        public ListHeadHolder(ViewGroup parentView) {
            super(R.layout.list_item_horizontal_list_head, parentView);
        }

        @Override
        public final void v() {

        }

        @Override
        public final void a(int position, Object object) {

        }

        @Override
        public final void a(Context context) {
            // The listener is checked once, when the holder is set up: a holder created while it
            // is null never gets a click handler, even if the field is assigned later.
            if (listener != null) {
                a_3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        listener.onHeadClick();
                    }
                });
            }
        }
    }
}
