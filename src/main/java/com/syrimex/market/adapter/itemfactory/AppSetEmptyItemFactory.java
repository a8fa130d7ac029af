package com.syrimex.market.adapter.itemfactory;

import android.content.Context;
import android.view.ViewGroup;

import com.syrimex.market.R;
import com.syrimex.market.adapter.BindableViewHolder;
import com.syrimex.market.model.AppSet;

import me.evdanor.a.s;
import me.evdanor.a.t;

/**
 * Static placeholder row for an AppSet item. Binding and setup do nothing, so the layout is shown
 * the same whatever the AppSet holds.
 */
public final class AppSetEmptyItemFactory extends t {

    @Override
    public boolean a(Object data) {
        return data instanceof AppSet;
    }

    @Override
    public s a(ViewGroup parent) {
        return new AppSetEmptyHolder(parent);
    }

    final class AppSetEmptyHolder extends BindableViewHolder {

        @Override
        public final void a(int position, Object data) {
        }

        AppSetEmptyHolder(ViewGroup parent) {
            super(R.layout.list_item_app_set_empty, parent);
        }

        @Override
        public final void a(Context context) {
        }
    }
}
