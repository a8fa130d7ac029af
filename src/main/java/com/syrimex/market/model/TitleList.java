/*
 * Parses a user's title list and its summary counts from a JSON string, building each entry with
 * UserLevel.fromJson2.
 */
package com.syrimex.market.model;

import java.util.List;

import com.syrimex.market.net.NullSafeJsonObject;
import com.syrimex.market.util.JsonUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("unused")
public final class TitleList {

    public int total;
    public int warn;
    public int isOfficial;
    public String notice;
    public List<UserLevel> titles;


    public static TitleList fromJson(String json) throws JSONException {
        // When JsonUtil.isEmptyJson judges the input empty, the method returns null instead of an
        // object with defaults.
        if (JsonUtil.isEmptyJson(json)) {
            return null;
        }

        JSONObject jsonObject = new NullSafeJsonObject(json);
        TitleList titleList = new TitleList();
        titleList.total = jsonObject.optInt("total");
        // warn and isOfficial default to 0 when their keys are absent, the same as optInt without
        // a default.
        titleList.warn = jsonObject.optInt("warn", 0);
        titleList.notice = jsonObject.optString("notice");

        JSONArray jsonArray = jsonObject.optJSONArray("titles");
        titleList.titles = JsonUtil.parseArray(jsonArray, new JsonUtil.JsonParser<UserLevel>() {
            @Override
            public UserLevel parse(JSONObject jsonObject) throws JSONException {
                return UserLevel.fromJson2(jsonObject);
            }
        });

        // The key is read exactly as spelled here, "isOffical", and it fills the isOfficial field.
        titleList.isOfficial = jsonObject.optInt("isOffical", 0);

        return titleList;
    }
}
