/*
 * Identifies an item by id, name and version, and carries display data (url, width, height) plus a
 * selected flag that takes no part in equality.
 */
package com.syrimex.market.model;

@SuppressWarnings("unused")
public final class ItemKey {

    public String id;
    public String name;
    public String version;
    public String url;
    public int width;
    public int height;

    public boolean selected = false;

    @Override
    public boolean equals(Object obj) {
        // Equality compares only id, name and version. Two keys that differ just in url, size or
        // selected are equal.
        if (obj instanceof ItemKey) {
            ItemKey key = (ItemKey) obj;
            if (key.id.equals(this.id)
                    && key.name.equals(this.name)
                    && key.version.equals(this.version)) {
                return true;
            }
        }

        return false;
    }

    @Override
    public int hashCode() {
        // Combines the three identity fields with the factor 31, counting a null field as 0. For
        // example, id "a" with name and version null gives 97, then 3007, then 93217.
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (version != null ? version.hashCode() : 0);
        return result;
    }
}
