/*
 * Supplies a placeholder row for AppSet items in a RecyclerView; it draws the fixed
 * list_item_app_set_empty layout and binds nothing from the data.
 */
package com.syrimex.market.adapter.itemfactory;

import android.content.Context;
import android.view.ViewGroup;

import com.syrimex.market.R;
import com.syrimex.market.adapter.BindableViewHolder;
import com.syrimex.market.model.AppSet;

import me.evdanor.adapter.RecyclerItemHolder;
import me.evdanor.adapter.RecyclerItemFactory;

public final class AppSetEmptyItemFactory extends RecyclerItemFactory {

    @Override
    public boolean accepts(Object data) {
        return data instanceof AppSet;
    }

    @Override
    public RecyclerItemHolder createHolder(ViewGroup parent) {
        return new AppSetEmptyHolder(parent);
    }

    /**
     * Extends the project's BindableViewHolder. Both callbacks are empty, so the row looks the
     * same for every AppSet.
     */
    final class AppSetEmptyHolder extends BindableViewHolder {

        @Override
        public final void onSetData(int position, Object data) {
        }

        AppSetEmptyHolder(ViewGroup parent) {
            super(R.layout.list_item_app_set_empty, parent);
        }

        @Override
        public final void onConfigViews(Context context) {
        }
    }
}
