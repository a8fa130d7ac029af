package com.syrimex.market.widget.tag;

import org.json.JSONObject;

/**
 * One gene tag: its id, name (content), description and category.
 */
public class Tag {

    public final int tagId;
    public final String content;
    public final String description;
    public final String category;

    public Tag(int tagId, String content, String description, String category) {
        this.tagId = tagId;
        this.content = content;
        this.description = description;
        this.category = category;
    }

    /**
     * Keys id, name, description and category.
     */
    public static Tag fromJson(JSONObject json) {
        return new Tag(json.optInt("id"), json.optString("name"), json.optString("description"),
                json.optString("category"));
    }
}
