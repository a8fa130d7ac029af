package me.evdanor.adapter;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

/**
 * Stand-in for the adapter library's RecyclerView item factory
 * (me.evdanor.adapter.RecyclerItemFactory): says which data items it shows, makes their holders
 * (RecyclerItemHolder) and gives their span in a grid. Written from this project's callers.
 */
public abstract class RecyclerItemFactory {
    /** Span size in a GridLayoutManager. */
    public int spanSize = 1;
    /** The adapter this factory is registered on. */
    public ItemRecyclerAdapter attachedAdapter;

    public abstract boolean accepts(Object data);

    public abstract RecyclerItemHolder createHolder(ViewGroup parent);

    /** Makes this factory's rows span the whole row of list's grid. */
    public RecyclerItemFactory setFullSpan(RecyclerView list) {
        fullSpan(list);
        return this;
    }

    void fullSpan(RecyclerView list) {
        RecyclerView.LayoutManager manager = list.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            spanSize = ((GridLayoutManager) manager).getSpanCount();
        }
    }
}
