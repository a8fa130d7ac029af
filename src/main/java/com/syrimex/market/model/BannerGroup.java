/*
 * Pairs one primary navigation item with a list of further items.
 */
package com.syrimex.market.model;

import java.util.List;

public final class BannerGroup {

    public NavItem primary;

    public List<NavItem> items;
}
