/*
 * Describes a promotional banner that is also a JumpAction, so opening it follows the jump parsed
 * from the same JSON. parse reads id and name at the top level, the image URLs and description
 * from "showProps", and the action from "actionType" and "actionProps". It then copies imgUrl and
 * actionType into imageUrl and actionUrl.
 */
package com.syrimex.market.model;

import android.app.Activity;

import org.json.JSONObject;

import com.syrimex.market.jump.JumpAction;

/**
 * Banner
 */
public final class Banner extends JumpAction {
    /** ID */
    public int id;

    /** Banner图片URL */
    public String imgUrl;

    /** Banner高清图 */
    public String imgUrlHigh;

    /** 描述 */
    public String description;

    /** 此Banner的名字 */
    public String name;

    /** The same values under the names other classes read: imageUrl as imgUrl, actionUrl as actionType. */
    public String imageUrl;
    public String actionUrl;

    /**
     * 解析json对象值
     *
     * @param json 要解析的json对象
     * @return 解析后的Banner对象,json为null时返回null
     */
    public static Banner parse(JSONObject json) {
        if (json == null) {
            return null;
        }

        Banner banner = new Banner();
        banner.id = json.optInt("id");
        banner.name = json.optString("name");

        JSONObject showProps = json.optJSONObject("showProps");
        // Without showProps, imgUrl, imgUrlHigh and description stay null, and imageUrl copies
        // that null.
        if (showProps != null) {
            banner.imgUrl = showProps.optString("img_url");
            banner.imgUrlHigh = showProps.optString("img_url_high");
            banner.description = showProps.optString("description");
        }

        banner.actionType = json.optString("actionType");
        banner.setPropsFromJson(json.optJSONObject("actionProps"));
        banner.imageUrl = banner.imgUrl;
        banner.actionUrl = banner.actionType;

        return banner;
    }

    /**
     * Follows the banner's jump.
     */
    public final boolean open(Activity activity, String fromPage, String paneName) {
        return jump(activity, fromPage, paneName);
    }

    @Override
    public String toString() {
        // Example: id 4, name "Sale" and no showProps give "4/null/Sale/null".
        return id + "/" + imgUrl + "/" + name + "/" + imgUrlHigh;
    }
}
