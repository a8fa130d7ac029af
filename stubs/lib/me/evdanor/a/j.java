package me.evdanor.a;

import android.view.ViewGroup;

/**
 * Stand-in for the adapter library's expandable-list group factory
 * (me.evdanor.adapter.ExpandableGroupFactory). Written from this project's callers.
 */
public abstract class j {
    public abstract boolean a(Object data);

    public abstract i a(ViewGroup parent);
}
