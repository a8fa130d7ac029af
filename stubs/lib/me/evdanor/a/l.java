package me.evdanor.a;

import android.view.ViewGroup;

/**
 * Stand-in for the adapter library's list item factory (me.evdanor.adapter.ListItemFactory): says
 * which data items it shows and makes their holders (ListItemHolder). Written from this project's
 * callers.
 */
public abstract class l {
    /** The adapter this factory is registered on; null until registered. */
    public a i;
    /** The same adapter under its spelled-out name. */
    public a adapter;
    /** The view type the adapter gave this factory. */
    public int h_3;

    public abstract boolean a(Object data);

    public boolean matches(Object data) {
        return a(data);
    }

    public abstract k a(ViewGroup parent);

    void attach(a owner, int viewType) {
        i = owner;
        adapter = owner;
        h_3 = viewType;
    }
}
