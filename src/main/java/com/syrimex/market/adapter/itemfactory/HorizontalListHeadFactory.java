/*
 * Creates a clickable header cell for String items in a horizontal list; the cell shows only its
 * layout and binds no data.
 */
package com.syrimex.market.adapter.itemfactory;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.syrimex.market.R;

import me.evdanor.adapter.RecyclerItemHolder;
import me.evdanor.adapter.RecyclerItemFactory;

public final class HorizontalListHeadFactory extends RecyclerItemFactory {
    public OnListHeadClickListener listener;

    public HorizontalListHeadFactory(OnListHeadClickListener listener) {
        this.listener = listener;
    }

    @Override
    public final boolean accepts(Object data) {
        // Any String matches, and the value itself is never read.
        return data instanceof String;
    }

    @Override
    public final RecyclerItemHolder createHolder(ViewGroup parentView) {
        return new ListHeadHolder(parentView);
    }

    interface OnListHeadClickListener {
        void onHeadClick();
    }

    public final class ListHeadHolder extends RecyclerItemHolder {

        public ListHeadHolder(ViewGroup parentView) {
            super(R.layout.list_item_horizontal_list_head, parentView);
        }

        @Override
        public final void onFindViews() {

        }

        @Override
        public final void onSetData(int position, Object object) {

        }

        @Override
        public final void onConfigViews(Context context) {
            // The listener is checked only when the holder is configured. If it is null at that
            // moment, no click handler is attached, and assigning the public field later does not
            // change holders already created.
            if (listener != null) {
                rowView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        listener.onHeadClick();
                    }
                });
            }
        }
    }
}
