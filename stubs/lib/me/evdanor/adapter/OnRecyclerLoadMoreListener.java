package me.evdanor.adapter;

/**
 * Stand-in for the adapter library's recycler load-more listener
 * (me.evdanor.adapter.OnRecyclerLoadMoreListener): asked for the next page when the load-more row
 * of a RecyclerView adapter shows. Written from this project's callers.
 */
public interface OnRecyclerLoadMoreListener {
    void onLoadMore(ItemRecyclerAdapter adapter);
}
