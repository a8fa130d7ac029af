package me.evdanor.a;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the adapter library's RecyclerView item holder
 * (me.evdanor.adapter.RecyclerItemHolder), made by a recycler item factory (RecyclerItemFactory)
 * for the RecyclerView adapter (ItemRecyclerAdapter). Written from this project's callers.
 */
public abstract class s<T> extends RecyclerView.ViewHolder {
    /** The item view (the same object as itemView). */
    public View a_3;
    /** The item view again, under a second name. */
    public View a;
    /** Data of the last bind. */
    public T n;

    public s(int layoutResId, ViewGroup parent) {
        this(LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false));
    }

    public s(View itemView) {
        super(itemView);
        a_3 = itemView;
        a = itemView;
    }

    /** Looks up the item's views. */
    public abstract void v();

    /** One-time setup after onFindViews(). */
    public abstract void a(Context context);

    /** Shows one item. */
    public abstract void a(int position, T data);

    public View c(int id) {
        return a_3.findViewById(id);
    }

    /** This row's layout position. */
    public int d() {
        return getLayoutPosition();
    }

    /** This row's adapter position. */
    public int e() {
        return getAdapterPosition();
    }

    public int f() {
        return getAdapterPosition();
    }

    @SuppressWarnings("unchecked")
    final void bind(int position, Object data) {
        n = (T) data;
        a(position, (T) data);
    }
}
