package me.evdanor.a;

/**
 * Stand-in for the adapter library's list load-more handle (me.evdanor.adapter.ListLoadMoreHandle):
 * shows or hides the load-more row of a list adapter and sets its end or failed state. Written from
 * this project's callers.
 */
public class ab {
    private final n factory;

    ab(n factory) {
        this.factory = factory;
    }

    public void a(boolean shown) {
        factory.setVisible(shown);
    }

    public void b(boolean end) {
        factory.end(end);
    }

    public void d() {
        factory.setLoadFailed();
    }
}
