package me.evdanor.adapter;

/**
 * Stand-in for the adapter library's expandable-list group interface
 * (me.evdanor.adapter.ExpandableGroup): a group that holds children. Written from this project's
 * callers.
 */
public interface ExpandableGroup {
    /** Child count. */
    int getChildCount();

    /** Child at position. */
    Object getChild(int position);
}
