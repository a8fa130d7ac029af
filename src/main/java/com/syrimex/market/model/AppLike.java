/*
 * Model of one liked app, built from a JSON object by fromJson, which gives JsonUtil.parseObject a
 * binder that copies each key into the matching field.
 */
package com.syrimex.market.model;

import com.syrimex.market.util.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class AppLike {
    public int id;
    public int blockId;
    public String name;
    public String packageName;
    public String likeTime;
    public int userId;
    public String iconUrl;
    public String apkUrl;
    public String categoryName;
    public boolean bothLike;
    public long apkSize;
    public int appLikeTimes;

    /**
     * Every key is read with org.json's opt getters, so a missing key leaves 0, false or empty
     * text instead of throwing; the declared JSONException can only come from parseObject itself.
     */
    public static AppLike fromJson(JSONObject json) throws JSONException {
        return JsonUtil.parseObject(json, AppLike.class, new JsonUtil.JsonBinder<AppLike>() {
            @Override
            public void bind(AppLike appLike, JSONObject json) throws JSONException {
                appLike.id = json.optInt("id");
                // This is the only snake_case key here; all the others are read in camelCase.
                appLike.blockId = json.optInt("block_id");
                appLike.name = json.optString("name");
                appLike.packageName = json.optString("packageName");
                appLike.likeTime = json.optString("likeTime");
                appLike.userId = json.optInt("userId");
                appLike.iconUrl = json.optString("iconUrl");
                appLike.apkUrl = json.optString("apkUrl");
                appLike.categoryName = json.optString("categoryName");
                appLike.bothLike = json.optBoolean("bothLike");
                appLike.apkSize = json.optLong("apkSize");
                appLike.appLikeTimes = json.optInt("appLikeTimes");
            }
        });
    }
}
