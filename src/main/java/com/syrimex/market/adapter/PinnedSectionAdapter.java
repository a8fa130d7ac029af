package com.syrimex.market.adapter;

import com.syrimex.market.widget.PinnedSectionListView;

import java.util.List;

import me.evdanor.adapter.ListItemFactory;

/**
 * Pins a view type only when an item in the list implements SectionMarker and its itemViewType
 * equals the given value.
 */
public final class PinnedSectionAdapter extends me.evdanor.adapter.ItemListAdapter implements PinnedSectionListView.PinnedSectionListAdapter {
    public PinnedSectionAdapter(List list) {
        super(list);
    }

    @Override
    public final boolean isItemViewTypePinned(int position) {
        // A null or empty list pins nothing.
        List items = this.itemFactories;
        if (!(items == null || items.size() <= 0)) {
            // Unchecked cast; an element that is not a ListItemFactory throws ClassCastException
            // here. The scan is linear on every call.
            for (ListItemFactory item : (List<ListItemFactory>) items) {
                if (item.itemViewType == position && (item instanceof SectionMarker)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 实现此接口的条目，其视图类型会被固定显示
     */
    public interface SectionMarker {
    }
}
