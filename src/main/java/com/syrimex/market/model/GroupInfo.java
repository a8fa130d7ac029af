/*
 * Describes a group: id, name, two icon sizes, introduction, background, leader details, hot
 * topic, news, and read and comment counters. It can be built directly from an id and name. It can
 * also be parsed from a JSON object through JsonUtil.parseObject, with a binder that copies each
 * key.
 */
package com.syrimex.market.model;

import com.syrimex.market.util.JsonUtil;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 群组信息
 */
public class GroupInfo implements Serializable {

    private static final long serialVersionUID = -7706563216439307935L;

    public int id;
    public String name;
    public String iconUrl;
    public String iconUrlLarge;

    public String introduction;
    public String background;
    public String leaderName;
    public String leaderUserName;
    public String leaderIconUrl;

    public String hotTopic;
    public int hotTopicId;
    public String news;

    public int readNum;
    public int commentNum;
    public int todayCommentNum;

    /**
     * Sets only id and name; every other field keeps its default of null or 0.
     */
    public GroupInfo(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public GroupInfo() {
    }

    public static GroupInfo parseJson(JSONObject jsonObject) throws JSONException {
        return JsonUtil.parseObject(jsonObject, GroupInfo.class, new JsonUtil.JsonBinder() {
            @Override
            public void bind(Object o, JSONObject jsonObject) throws JSONException {
                GroupInfo groupInfo = (GroupInfo) o;

                groupInfo.id = jsonObject.optInt("id");
                groupInfo.name = jsonObject.optString("name");
                // Both icon URLs try the snake_case key first and fall back to the camelCase one,
                // giving an empty string if neither is present. For example, {"iconUrl":"a"} gives
                // iconUrl "a" because "icon_url" is absent.
                groupInfo.iconUrl = jsonObject.optString("icon_url", jsonObject.optString("iconUrl"));
                groupInfo.iconUrlLarge = jsonObject.optString("icon_url_large", jsonObject.optString("iconUrlLarge"));
                groupInfo.introduction = jsonObject.optString("introduction");
                groupInfo.background = jsonObject.optString("background");
                // The leader's user name key mixes both styles, as "leader_userName".
                groupInfo.leaderUserName = jsonObject.optString("leader_userName");
                groupInfo.hotTopic = jsonObject.optString("hot_topic");
                groupInfo.hotTopicId = jsonObject.optInt("hot_topic_id");
                groupInfo.news = jsonObject.optString("news");
                groupInfo.readNum = jsonObject.optInt("read_num");
                // commentNum prefers "comment_num", then "commentCount", then 0; todayCommentNum
                // has no fallback key.
                groupInfo.commentNum = jsonObject.optInt("comment_num", jsonObject.optInt("commentCount"));
                groupInfo.todayCommentNum = jsonObject.optInt("today_comment_num");
                groupInfo.leaderName = jsonObject.optString("leader_name");
                groupInfo.leaderIconUrl = jsonObject.optString("leader_icon_url");
            }
        });
    }
}
