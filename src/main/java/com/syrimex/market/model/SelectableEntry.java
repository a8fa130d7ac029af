/*
 * Entry that fulfils Selectable and FileScanner.FileSizeSource through plain field accessors, so a
 * SelectableList can count it.
 */
package com.syrimex.market.model;

import com.syrimex.market.util.FileScanner;

public final class SelectableEntry implements Selectable, FileScanner.FileSizeSource {
    public String name;
    public String path;
    public String hash;
    public long size;
    public long createdTime;
    public boolean readOnly;
    public boolean selected;
    public boolean deleted;

    @Override
    public long getSize() {
        return size;
    }

    @Override
    public boolean isSelected() {
        return selected;
    }

    @Override
    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public boolean isDeleted() {
        return deleted;
    }

    @Override
    public void markDeleted() {
        // Deletion is one-way: no method clears the flag, and SelectableList leaves deleted items
        // out of its totals.
        this.deleted = true;
    }
}
