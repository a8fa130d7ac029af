/*
 * Holds a user shown on a topic (id, user name, nickname and profile image URL), parsed by
 * fromJson and used for the users list of Topic2.
 */
package com.syrimex.market.model;

import java.io.Serializable;

import com.syrimex.market.util.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 话题用户实体类
 */
public class TopicUser implements Serializable {

    public int userId;
    public String userName;
    public String nickName;
    public String profileImageUrl;


    /**
     * Each key is read with optInt or optString, so a missing key gives 0 or an empty string. The
     * object itself is handed to JsonUtil.parseObject.
     */
    public static TopicUser fromJson(JSONObject jsonObject) throws JSONException {
        return JsonUtil.parseObject(jsonObject, TopicUser.class, new JsonUtil.JsonBinder<TopicUser>() {
            @Override
            public void bind(TopicUser topicUser, JSONObject jsonObject) throws JSONException {
                topicUser.userId = jsonObject.optInt("userId");
                topicUser.userName = jsonObject.optString("userName");
                topicUser.nickName = jsonObject.optString("nickName");
                topicUser.profileImageUrl = jsonObject.optString("profileImageUrl");
            }
        });
    }
}
