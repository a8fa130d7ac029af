package me.evdanor.a;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

/**
 * Stand-in for the adapter library's RecyclerView item factory
 * (me.evdanor.adapter.RecyclerItemFactory): says which data items it shows, makes their holders
 * (RecyclerItemHolder) and gives their span in a grid. Written from this project's callers.
 */
public abstract class t {
    /** Span size in a GridLayoutManager. */
    public int i = 1;
    /** The adapter this factory is registered on. */
    public r j;

    public abstract boolean a(Object data);

    public abstract s a(ViewGroup parent);

    /** Makes this factory's rows span the whole row of list's grid. */
    public t b(RecyclerView list) {
        fullSpan(list);
        return this;
    }

    void fullSpan(RecyclerView list) {
        RecyclerView.LayoutManager manager = list.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            i = ((GridLayoutManager) manager).getSpanCount();
        }
    }
}
