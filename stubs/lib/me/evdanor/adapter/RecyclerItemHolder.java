package me.evdanor.adapter;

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
public abstract class RecyclerItemHolder<T> extends RecyclerView.ViewHolder {
    /** The item view (the same object as itemView). */
    public View rowView;
    /** The item view again, under a second name. */
    public View holderView;
    /** Data of the last bind. */
    public T itemData;

    public RecyclerItemHolder(int layoutResId, ViewGroup parent) {
        this(LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false));
    }

    public RecyclerItemHolder(View itemView) {
        super(itemView);
        rowView = itemView;
        holderView = itemView;
    }

    /** Looks up the item's views. */
    public abstract void onFindViews();

    /** One-time setup after onFindViews(). */
    public abstract void onConfigViews(Context context);

    /** Shows one item. */
    public abstract void onSetData(int position, T data);

    public View findViewById(int id) {
        return rowView.findViewById(id);
    }

    /** This row's layout position. */
    public int getRowLayoutPosition() {
        return getLayoutPosition();
    }

    /** This row's adapter position. */
    public int getRowAdapterPosition() {
        return getAdapterPosition();
    }

    public int getRowPosition() {
        return getAdapterPosition();
    }

    @SuppressWarnings("unchecked")
    final void bind(int position, Object data) {
        itemData = (T) data;
        onSetData(position, (T) data);
    }
}
