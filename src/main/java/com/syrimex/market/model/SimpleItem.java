package com.syrimex.market.model;

/**
 * Plain holder of an id, name, icon, link and description for a simple entry.
 */
public final class SimpleItem {
    public int id;
    public String name;
    public String iconUrl;
    public String url;
    public String desc;
}
