package me.evdanor.a;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the adapter library's list item holder (me.evdanor.adapter.ListItemHolder): one row
 * view of a ListView adapter (ItemListAdapter), made by a list item factory (ListItemFactory).
 * Written from this project's callers.
 */
public abstract class k<T> {
    /** The row's item view. */
    public View y;
    /** Adapter position of the last bind. */
    public int z;
    /** Data of the last bind. */
    public T A;
    /** The factory that made this holder; lets the adapter reuse a convertView only for it. */
    l factory;

    public k(int layoutResId, ViewGroup parent) {
        y = LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false);
    }

    /** Looks up the row's views. */
    public abstract void a();

    /** One-time setup after onFindViews(). */
    public abstract void a(Context context);

    /** Shows one row. */
    public abstract void a(int position, T data);

    public View b(int id) {
        return y.findViewById(id);
    }

    @SuppressWarnings("unchecked")
    final void bind(int position, Object data) {
        z = position;
        A = (T) data;
        a(position, (T) data);
    }
}
