/*
 * Titled section that holds a list of ListItem rows.
 */
package com.syrimex.market.model;

import java.util.List;

public final class SearchSection {
    public String title;
    public List<ListItem> items;
}
