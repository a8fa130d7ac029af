package com.syrimex.market.model;

import org.json.JSONObject;

/**
 * A news collection (article category) that users can follow.
 */
public class NewsSet {
    public int id;
    public String title;
    public String description;
    public String iconUrl;
    public String bannerUrl;
    /** Whether the current user follows this collection. */
    public boolean concerned;

    public static NewsSet parse(JSONObject json) {
        if (json == null) {
            return null;
        }
        NewsSet newsSet = new NewsSet();
        newsSet.id = json.optInt("id");
        newsSet.title = json.optString("title");
        newsSet.description = json.optString("description");
        newsSet.iconUrl = json.optString("iconUrl");
        newsSet.bannerUrl = json.optString("bannerUrl");
        newsSet.concerned = json.optBoolean("concerned");
        return newsSet;
    }
}
