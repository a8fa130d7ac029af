/*
 * Row in a mixed list whose type code says which field is set: 0 for text, 1 for an app, 2 for a
 * list of values, fixed by the constructor used.
 */
package com.syrimex.market.model;

import java.util.List;

public final class ListItem {

    public int type;
    public String text;
    public AppInfo app;
    public List<String> values;

    /**
     * Starts at -1, which lies before any valid index into values.
     */
    public int selectedIndex = -1;

    public ListItem(String text) {
        this.type = 0;
        this.text = text;
    }
    public ListItem(AppInfo app) {
        this.app = app;
        this.type = 1;
    }
    public ListItem(List<String> values) {
        this.type = 2;
        this.values = values;
    }
}
