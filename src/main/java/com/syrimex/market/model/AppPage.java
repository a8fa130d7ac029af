/*
 * Holds one page of results: a total count, a header banner, the banners and related apps.
 */
package com.syrimex.market.model;

import java.util.List;

public final class AppPage {

    public int total;

    public Banner header;

    public List<Banner> items;

    public List<AppInfo> relatedApps;
}
