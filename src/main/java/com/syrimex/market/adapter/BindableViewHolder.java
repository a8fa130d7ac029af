/*
 * Counterpart of BindableItem for RecyclerItemHolder rows: the final onFindViews binds each
 * subclass's annotated fields to rowView, so subclasses only declare @BindView fields.
 */
package com.syrimex.market.adapter;

import android.view.ViewGroup;

import butterknife.ButterKnife;

import me.evdanor.adapter.RecyclerItemHolder;

/**
 * Item基类，继承此类自动绑定
 */
public abstract class BindableViewHolder<T> extends RecyclerItemHolder<T> {

    public BindableViewHolder(int id, ViewGroup parent) {
        super(id, parent);
    }

    @Override
    public final void onFindViews() {
        ButterKnife.bind(this, rowView);
    }
}
