/*
 * Holds a user's title: its level, visibility, text, colour and name, plus the permissions
 * attached to it. fromJson copies these from one JSON object and parses the "permission" array
 * into TitlePermission entries.
 */
package com.syrimex.market.model;

import java.io.Serializable;
import java.util.ArrayList;

import com.syrimex.market.util.JsonUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户头衔
 */
public class UserTitle implements Serializable {

    private static final long serialVersionUID = 1L;

    public String level;
    public boolean show;
    public String title;
    public String titleColor;
    public String titleName;
    /**
     * This starts as an empty list, but fromJson replaces it with whatever JsonUtil.parseArray
     * returns.
     */
    public ArrayList<TitlePermission> permissions = new ArrayList<TitlePermission>();

    public static UserTitle fromJson(JSONObject jsonObject) throws JSONException {
        return JsonUtil.parseObject(jsonObject, UserTitle.class, new JsonUtil.JsonBinder<UserTitle>() {
            @Override
            public void bind(UserTitle userTitle, JSONObject jsonObject) throws JSONException {
                userTitle.level = jsonObject.optString("level");
                userTitle.show = jsonObject.optBoolean("show");
                userTitle.title = jsonObject.optString("title");
                userTitle.titleColor = jsonObject.optString("titleColor");
                userTitle.titleName = jsonObject.optString("titleName");

                // The array key is the singular "permission", and each element goes through
                // TitlePermission.fromJson.
                JSONArray permissionArray = jsonObject.optJSONArray("permission");
                userTitle.permissions = JsonUtil.parseArray(permissionArray, new JsonUtil.JsonParser<TitlePermission>() {
                    @Override
                    public TitlePermission parse(JSONObject jsonObject) throws JSONException {
                        return TitlePermission.fromJson(jsonObject);
                    }
                });
            }
        });
    }
}
