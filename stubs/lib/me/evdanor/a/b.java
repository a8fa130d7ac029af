package me.evdanor.a;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the adapter library's expandable-list child holder
 * (me.evdanor.adapter.ExpandableChildHolder). Written from this project's callers.
 */
public abstract class b {
    /** The item view. */
    public View b;
    /** The group position of the last bind. */
    public int c;
    /** The child data of the last bind. */
    public Object d;

    public b(int layoutResId, ViewGroup parent) {
        b = LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false);
    }

    public View a(int id) {
        return b.findViewById(id);
    }

    public abstract void a();

    public abstract void a(Context context);

    public abstract void a(Object childData);
}
