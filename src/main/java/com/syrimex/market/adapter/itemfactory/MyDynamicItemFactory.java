/*
 * Supplies a single fixed row for MyDynamicItem markers in a RecyclerView-based list. The holder
 * binds no data and looks up no views. Its only work is a row click that calls
 * MyDynamicListener.onActionClick with no arguments, so the listener learns of the click but not
 * which row or item was tapped.
 */
package com.syrimex.market.adapter.itemfactory;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.syrimex.market.R;

import me.evdanor.adapter.RecyclerItemHolder;
import me.evdanor.adapter.RecyclerItemFactory;

public final class MyDynamicItemFactory extends RecyclerItemFactory {

    MyDynamicListener listener;

    public MyDynamicItemFactory(MyDynamicListener listener) {
        this.listener = listener;
    }

    @Override
    public final boolean accepts(Object object) {
        return object instanceof MyDynamicItem;
    }

    @Override
    public final RecyclerItemHolder createHolder(ViewGroup parent) {
        return new MyDynamicHolder(parent);
    }

    /**
     * Has no fields; an instance only marks where this row goes in the adapter's data, and accepts
     * matches on its type alone.
     */
    public static final class MyDynamicItem {

    }

    public interface MyDynamicListener {
        void onActionClick();
    }

    public final class MyDynamicHolder extends RecyclerItemHolder {

        public MyDynamicHolder(ViewGroup parent) {
            super(R.layout.list_item_my_dynamic, parent);
        }

        @Override
        public final void onSetData(int position, Object object) {

        }

        @Override
        public final void onConfigViews(Context context) {
            rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // With a null listener the click does nothing.
                    if (listener != null) {
                        // The listener is copied before getRowPosition() is called, so the callback
                        // goes to the reference read before that call.
                        MyDynamicListener currentListener = listener;
                        MyDynamicHolder.this.getRowPosition();
                        currentListener.onActionClick();
                    }
                }
            });
        }

        @Override
        public final void onFindViews() {

        }
    }
}
