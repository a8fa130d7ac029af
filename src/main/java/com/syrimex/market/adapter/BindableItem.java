/*
 * Base for list row holders whose @BindView fields ButterKnife fills from rowView; because
 * onFindViews is final, no subclass can skip or replace that binding step.
 */
package com.syrimex.market.adapter;

import android.view.ViewGroup;

import butterknife.ButterKnife;

import me.evdanor.adapter.ListItemHolder;

public abstract class BindableItem<T> extends ListItemHolder<T> {

    public BindableItem(int id, ViewGroup parent) {
        super(id, parent);
    }

    @Override
    public final void onFindViews() {
        ButterKnife.bind(this, rowView);
    }
}
