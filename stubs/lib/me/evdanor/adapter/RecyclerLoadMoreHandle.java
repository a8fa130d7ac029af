package me.evdanor.adapter;

/**
 * Stand-in for the adapter library's RecyclerView load-more handle
 * (me.evdanor.adapter.RecyclerLoadMoreHandle): sets the end or failed state of the load-more row.
 * Written from this project's callers.
 */
public class RecyclerLoadMoreHandle {
    private final RecyclerLoadMoreFactory factory;

    RecyclerLoadMoreHandle(RecyclerLoadMoreFactory factory) {
        this.factory = factory;
    }

    public void setEnd(boolean end) {
        factory.end(end);
    }

    public void setLoadFailed() {
        factory.failed();
    }

    /** The load-more factory. */
    public RecyclerLoadMoreFactory getFactory() {
        return factory;
    }
}
