/*
 * Groups debug items under a section title. The list is created on first use, and calls can be
 * chained.
 */
package com.syrimex.market.feature.debug;

import java.util.ArrayList;
import java.util.List;

public final class MenuSection {
    public String title;
    /**
     * Stays null until the first addItem call, so a section that never had an item added has a
     * null list, not an empty one.
     */
    public List<DebugItem> items;

    public MenuSection(String title) {
        this.title = title;
    }

    public final MenuSection addItem(DebugItem item) {
        if (items == null) {
            items = new ArrayList<>();
        }
        items.add(item);

        // Returns the section itself so several addItem calls can be chained.
        return this;
    }
}
