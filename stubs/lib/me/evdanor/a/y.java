package me.evdanor.a;

/**
 * Stand-in for the adapter library's RecyclerView header/footer handle
 * (me.evdanor.adapter.RecyclerHeaderFooterItem): one extra row of the RecyclerView adapter
 * (ItemRecyclerAdapter), its data and whether it shows. Written from this project's callers.
 */
public class y {
    /** The row's data. */
    public Object a;
    /** True while the row shows. */
    public boolean b = true;
    private final t factory;
    private final r owner;

    y(r owner, t factory, Object data) {
        this.owner = owner;
        this.factory = factory;
        this.a = data;
    }

    public void a(boolean visible) {
        b = visible;
        owner.changed();
    }

    public void a(Object data) {
        a = data;
        owner.changed();
    }

    /** The row's factory. */
    public t a() {
        return factory;
    }
}
