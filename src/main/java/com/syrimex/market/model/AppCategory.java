/*
 * Holds one app category read from JSON: fromJson passes a binder to JsonUtil.parseObject, the
 * binder copies each key into its field, and then it copies categoryId and backgroundUrl into the
 * alias fields id and imageUrl.
 */
package com.syrimex.market.model;

import java.io.Serializable;

import com.syrimex.market.util.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class AppCategory implements Serializable {

    private static final long serialVersionUID = 3426641850877245481L;
    // 分类ID
    public int categoryId;
    // 分类名称
    public String name;
    // 分类简介
    public String description;
    public String iconUrl;

    public String backgroundUrl;
    /** The same values under the names other classes read. */
    public int id; // as categoryId
    public String imageUrl; // as backgroundUrl

    @Override
    public String toString() {
        // Joins the id and name with a comma, so id 7 with name Tools gives "7,Tools".
        return categoryId + "," + name;
    }

    public static AppCategory fromJson(final JSONObject json) throws JSONException {
        return JsonUtil.parseObject(json, AppCategory.class, new JsonUtil.JsonBinder() {
            @Override
            public void bind(Object o, JSONObject json) throws JSONException {
                AppCategory cat = (AppCategory) o;
                // The id comes from the "id" key; a missing key leaves 0 here and an empty string
                // in the text fields, since optInt and optString fall back to those.
                cat.categoryId = json.optInt("id");
                cat.name = json.optString("name");
                cat.description = json.optString("description");
                cat.iconUrl = json.optString("iconUrl");
                cat.backgroundUrl = json.optString("backgroundUrl");
                // The aliases are copied only after the source fields are set, so they stay equal
                // only until one side is changed directly.
                cat.id = cat.categoryId;
                cat.imageUrl = cat.backgroundUrl;
            }
        });
    }
}
