package me.evdanor.adapter;

import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;

/**
 * Stand-in for the adapter library's expandable-list child factory
 * (me.evdanor.adapter.ExpandableChildFactory). Written from this project's callers.
 */
public abstract class ExpandableChildFactory {
    /** The expandable adapter the factory is registered on. */
    public ExpandableListAdapter attachedAdapter;

    public abstract boolean accepts(Object data);

    public abstract ExpandableChildHolder createHolder(ViewGroup parent);
}
