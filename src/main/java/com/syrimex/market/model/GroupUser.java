/*
 * Reads one group member from a JSON object through JsonUtil.parseObject: user name, nickname and
 * icon URL, each an empty string when its key is missing.
 */
package com.syrimex.market.model;

import com.syrimex.market.util.JsonUtil;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupUser implements Serializable {

    private static final long serialVersionUID = 3325660643805392501L;

    public String userName;
    public String nickName;
    public String userIconUrl;

    public static GroupUser parseJson(JSONObject jsonObject) throws JSONException {
        return JsonUtil.parseObject(jsonObject, GroupUser.class, new JsonUtil.JsonBinder() {
            @Override
            public void bind(Object o, JSONObject jsonObject) throws JSONException {
                GroupUser groupUser = (GroupUser) o;

                // The user name key is camelCase while the other two are snake_case, so each key
                // must match the JSON exactly as written here.
                groupUser.userName = jsonObject.optString("userName");
                groupUser.nickName = jsonObject.optString("nick_name");
                groupUser.userIconUrl = jsonObject.optString("user_icon_url");
            }
        });
    }
}
