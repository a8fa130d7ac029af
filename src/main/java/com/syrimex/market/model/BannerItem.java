/*
 * Reads one banner from JSON: an id and an image URL, plus a jump action held in the inherited
 * JumpAction fields. The binder given to JsonUtil.parseObject sets the action type and passes the
 * nested actionProps object to setPropsFromJson.
 */
package com.syrimex.market.model;

import com.syrimex.market.jump.JumpAction;
import com.syrimex.market.util.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class BannerItem extends JumpAction {

    public int id;

    public String bannerUrl;

    public static BannerItem fromJson(final JSONObject json) throws JSONException {
        return JsonUtil.parseObject(json, BannerItem.class, new JsonUtil.JsonBinder() {
            @Override
            public void bind(Object o, JSONObject json) throws JSONException {
                BannerItem banner = (BannerItem) o;
                banner.id = json.optInt("id");
                // The image URL is read from the "banner" key, not from "bannerUrl".
                banner.bannerUrl = json.optString("banner");
                banner.actionType = json.optString("actionType");
                banner.setPropsFromJson(json.optJSONObject("actionProps"));
            }
        });
    }
}
