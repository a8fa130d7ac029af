package me.evdanor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the adapter library's list item holder (me.evdanor.adapter.ListItemHolder): one row
 * view of a ListView adapter (ItemListAdapter), made by a list item factory (ListItemFactory).
 * Written from this project's callers.
 */
public abstract class ListItemHolder<T> {
    /** The row's item view. */
    public View rowView;
    /** Adapter position of the last bind. */
    public int itemPosition;
    /** Data of the last bind. */
    public T itemData;
    /** The factory that made this holder; lets the adapter reuse a convertView only for it. */
    ListItemFactory factory;

    public ListItemHolder(int layoutResId, ViewGroup parent) {
        rowView = LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false);
    }

    /** Looks up the row's views. */
    public abstract void onFindViews();

    /** One-time setup after onFindViews(). */
    public abstract void onConfigViews(Context context);

    /** Shows one row. */
    public abstract void onSetData(int position, T data);

    public View findViewById(int id) {
        return rowView.findViewById(id);
    }

    @SuppressWarnings("unchecked")
    final void bind(int position, Object data) {
        itemPosition = position;
        itemData = (T) data;
        onSetData(position, (T) data);
    }
}
