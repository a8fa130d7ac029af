package me.evdanor.a;

import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;

/**
 * Stand-in for the adapter library's expandable-list child factory
 * (me.evdanor.adapter.ExpandableChildFactory). Written from this project's callers.
 */
public abstract class c {
    /** The expandable adapter the factory is registered on. */
    public ExpandableListAdapter c;

    public abstract boolean a(Object data);

    public abstract b a(ViewGroup parent);
}
