package me.evdanor.adapter;

/**
 * Stand-in for the adapter library's list load-more listener
 * (me.evdanor.adapter.OnListLoadMoreListener): asked for the next page when the load-more row of a
 * list adapter shows. Written from this project's callers.
 */
public interface OnListLoadMoreListener {
    void onLoadMore(ItemListAdapter adapter);
}
