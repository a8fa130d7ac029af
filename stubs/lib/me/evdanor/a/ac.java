package me.evdanor.a;

/**
 * Stand-in for the adapter library's RecyclerView load-more handle
 * (me.evdanor.adapter.RecyclerLoadMoreHandle): sets the end or failed state of the load-more row.
 * Written from this project's callers.
 */
public class ac {
    private final o factory;

    ac(o factory) {
        this.factory = factory;
    }

    public void b(boolean end) {
        factory.end(end);
    }

    public void d() {
        factory.failed();
    }

    /** The load-more factory. */
    public o c() {
        return factory;
    }
}
