package me.evdanor.adapter;

/**
 * Stand-in for the adapter library's RecyclerView header/footer handle
 * (me.evdanor.adapter.RecyclerHeaderFooterItem): one extra row of the RecyclerView adapter
 * (ItemRecyclerAdapter), its data and whether it shows. Written from this project's callers.
 */
public class RecyclerHeaderFooterItem {
    /** The row's data. */
    public Object itemData;
    /** True while the row shows. */
    public boolean shown = true;
    private final RecyclerItemFactory factory;
    private final ItemRecyclerAdapter owner;

    RecyclerHeaderFooterItem(ItemRecyclerAdapter owner, RecyclerItemFactory factory, Object data) {
        this.owner = owner;
        this.factory = factory;
        this.itemData = data;
    }

    public void setVisible(boolean visible) {
        shown = visible;
        owner.changed();
    }

    public void setData(Object data) {
        itemData = data;
        owner.changed();
    }

    /** The row's factory. */
    public RecyclerItemFactory getFactory() {
        return factory;
    }
}
