package me.evdanor.a;

/**
 * Stand-in for the adapter library's expandable-list group interface
 * (me.evdanor.adapter.ExpandableGroup): a group that holds children. Written from this project's
 * callers.
 */
public interface h {
    /** Child count. */
    int a();

    /** Child at position. */
    Object a(int position);
}
