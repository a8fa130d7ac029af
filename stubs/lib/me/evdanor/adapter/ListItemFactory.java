package me.evdanor.adapter;

import android.view.ViewGroup;

/**
 * Stand-in for the adapter library's list item factory (me.evdanor.adapter.ListItemFactory): says
 * which data items it shows and makes their holders (ListItemHolder). Written from this project's
 * callers.
 */
public abstract class ListItemFactory {
    /** The adapter this factory is registered on; null until registered. */
    public ItemListAdapter attachedAdapter;
    /** The same adapter under its spelled-out name. */
    public ItemListAdapter adapter;
    /** The view type the adapter gave this factory. */
    public int itemViewType;

    public abstract boolean accepts(Object data);

    public boolean matches(Object data) {
        return accepts(data);
    }

    public abstract ListItemHolder createHolder(ViewGroup parent);

    void attach(ItemListAdapter owner, int viewType) {
        attachedAdapter = owner;
        adapter = owner;
        itemViewType = viewType;
    }
}
