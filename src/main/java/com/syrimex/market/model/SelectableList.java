/*
 * Expandable group of Selectable items that caches selection counts and sizes. setItems copies the
 * given list and recomputes the cache. After items change their selection or deletion, updateStats
 * has to be called again, because nothing else refreshes the cached fields.
 */
package com.syrimex.market.model;

import java.util.ArrayList;
import java.util.List;

public final class SelectableList implements me.evdanor.adapter.ExpandableGroup {
    public String name;
    public boolean hidden;
    public int selectedCount;
    public long selectedSize;
    public long totalSize;
    public boolean dirty;
    /**
     * Count of items not marked deleted, as of the last updateStats.
     */
    private int liveCount;

    public List<Selectable> items;

    public SelectableList(String name) {
        this.name = name;
    }

    public void setItems(List<Selectable> items) {
        // An empty or null list is stored as null, so getChildCount gives 0 and getChild gives
        // null for it.
        if (items != null && items.size() > 0) {
            this.items = new ArrayList<Selectable>(items);
        } else {
            this.items = null;
        }
        updateStats();
    }

    @Override
    public int getChildCount() {
        // A hidden group reports no children but keeps its items and stats.
        return hidden || items == null ? 0 : items.size();
    }

    @Override
    public Object getChild(int position) {
        return items != null ? items.get(position) : null;
    }

    public void updateStats() {
        selectedCount = 0;
        liveCount = 0;
        selectedSize = 0;
        totalSize = 0;
        if (items != null && items.size() > 0) {
            for (Selectable item : items) {
                // Deleted items count toward neither total; for example sizes 10 (selected), 20
                // (unselected) and 5 (deleted) give selectedSize 10 and totalSize 30.
                if (item.isDeleted()) {
                    continue;
                }

                if (item.isSelected()) {
                    selectedCount++;
                    selectedSize += item.getSize();
                }
                totalSize += item.getSize();
                liveCount++;
            }
        }
    }

    public boolean isAllSelected() {
        // Needs at least one selection and a visible group; two live items both selected give
        // true, while one of two selected gives false.
        return selectedCount != 0 && !hidden && selectedCount == liveCount;
    }
}
