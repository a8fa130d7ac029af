/*
 * Holds a developer profile read from a JSON object: name, icon, background, description, an app
 * count and a paged list of that developer's apps. JsonUtil.parseObject supplies the DeveloperInfo
 * instance, and the anonymous binder copies each key onto it. The nested app list is handed to
 * AppListResponse.parse.
 */
package com.syrimex.market.model;

import com.syrimex.market.net.response.AppListResponse;
import com.syrimex.market.util.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class DeveloperInfo {
    public String developer;
    public String icon;
    public String background;
    public String description;
    public int appSize;
    public AppListResponse<AppInfo> appInfos;

    /**
     * Returns whatever JsonUtil.parseObject yields for the given object. A missing string key
     * becomes an empty string and a missing appSize becomes 0, as org.json's opt getters do.
     */
    public static DeveloperInfo parseJson(JSONObject jsonObject) throws JSONException {
        return JsonUtil.parseObject(jsonObject, DeveloperInfo.class, new JsonUtil.JsonBinder() {
            @Override
            public void bind(Object o, JSONObject jsonObject) throws JSONException {
                DeveloperInfo developerInfo = (DeveloperInfo) o;
                developerInfo.developer = jsonObject.optString("developer");
                developerInfo.icon = jsonObject.optString("icon");
                developerInfo.background = jsonObject.optString("background");
                developerInfo.description = jsonObject.optString("description");
                // appSize is read on its own, apart from the list, so it need not match the number
                // of entries in appInfos.
                developerInfo.appSize = jsonObject.optInt("appSize");
                // optJSONObject yields null when "appInfos" is absent or not an object, and that
                // null is passed on to AppListResponse.parse. Each entry is read with
                // AppInfo.parseBrief.
                developerInfo.appInfos = AppListResponse.parse(jsonObject.optJSONObject("appInfos"), new JsonUtil.JsonParser() {
                    @Override
                    public Object parse(JSONObject jsonObject) throws JSONException {
                        return AppInfo.parseBrief(jsonObject);
                    }
                });
            }
        });
    }
}
