package me.evdanor.adapter;

/**
 * Stand-in for the adapter library's list header/footer handle
 * (me.evdanor.adapter.ListHeaderFooterItem): one extra row of a list adapter (ItemListAdapter), its
 * data and whether it shows. Written from this project's callers.
 */
public class ListHeaderFooterItem {
    /** The row's data. */
    public Object itemData;
    /** True while the row shows. */
    public boolean shown = true;
    final ListItemFactory factory;
    private final ItemListAdapter owner;

    ListHeaderFooterItem(ItemListAdapter owner, ListItemFactory factory, Object data) {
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
}
