/*
 * Row with a title and up to three apps, held in left, center and right slots.
 */
package com.syrimex.market.model;

/**
 * 一行列表项
 *
 */
public final class Section {
    public String title;
    public AppInfo leftGroup;
    public AppInfo centerGroup;
    public AppInfo rightGroup;
}
