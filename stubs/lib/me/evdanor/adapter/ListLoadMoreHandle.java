package me.evdanor.adapter;

/**
 * Stand-in for the adapter library's list load-more handle (me.evdanor.adapter.ListLoadMoreHandle):
 * shows or hides the load-more row of a list adapter and sets its end or failed state. Written from
 * this project's callers.
 */
public class ListLoadMoreHandle {
    private final ListLoadMoreFactory factory;

    ListLoadMoreHandle(ListLoadMoreFactory factory) {
        this.factory = factory;
    }

    public void setVisible(boolean shown) {
        factory.setVisible(shown);
    }

    public void setEnd(boolean end) {
        factory.end(end);
    }

    public void setLoadFailed() {
        factory.setLoadFailed();
    }
}
