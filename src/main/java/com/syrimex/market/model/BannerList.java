/*
 * Wraps a list of banners; the constructor stores the given list and leaves total at 0.
 */
package com.syrimex.market.model;

import java.util.List;

/**
 * Banner列表对象
 */
public final class BannerList {
    /** Banner项 */
    public List<Banner> items;
    public int total;

    public BannerList(List<Banner> items) {
        this.items = items;
    }
}
