package me.evdanor.adapter;

import android.view.ViewGroup;

/**
 * Stand-in for the adapter library's expandable-list group factory
 * (me.evdanor.adapter.ExpandableGroupFactory). Written from this project's callers.
 */
public abstract class ExpandableGroupFactory {
    public abstract boolean accepts(Object data);

    public abstract ExpandableGroupHolder createHolder(ViewGroup parent);
}
