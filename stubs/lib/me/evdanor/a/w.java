package me.evdanor.a;

/**
 * Stand-in for the adapter library's list header/footer handle
 * (me.evdanor.adapter.ListHeaderFooterItem): one extra row of a list adapter (ItemListAdapter), its
 * data and whether it shows. Written from this project's callers.
 */
public class w {
    /** The row's data. */
    public Object a;
    /** True while the row shows. */
    public boolean b = true;
    final l factory;
    private final a owner;

    w(a owner, l factory, Object data) {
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
}
