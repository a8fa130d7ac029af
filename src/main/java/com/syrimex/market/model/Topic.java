/*
 * Holds a topic record read from a JSON object by JsonUtil.parseObject. Its binder copies the id,
 * title, type, app id, banner URL, two time strings, user and view counts, and the status fields.
 */
package com.syrimex.market.model;

import com.syrimex.market.util.JsonUtil;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 专题
 */
public class Topic implements Serializable {

    private static final long serialVersionUID = -3397737510778800440L;

    public int id;
    public String title;
    public int type;
    public int appId;
    public String bannerUrl;
    public String createTime;
    public String lastCommentTime;
    public int userCount;
    public int viewCount;
    public int sortOrder;
    public String status;
    public int statusFlag;

    /**
     * Puts id and title side by side with no separator, padded by one space on each side; id 12
     * and title "News" give " 12News ".
     */
    @Override
    public String toString() {
        return " " + id + title + " ";
    }

    /**
     * No key is read for sortOrder, so it stays 0 after parsing, and both times stay as the
     * strings the JSON carries.
     */
    public static Topic parseJson(JSONObject jsonObject) throws JSONException {
        return JsonUtil.parseObject(jsonObject, Topic.class, new JsonUtil.JsonBinder() {
            @Override
            public void bind(Object o, JSONObject jsonObject) throws JSONException {
                Topic topic = (Topic) o;
                topic.id = jsonObject.optInt("id");
                topic.title = jsonObject.optString("title");
                topic.type = jsonObject.optInt("type");
                topic.appId = jsonObject.optInt("appId");
                topic.bannerUrl = jsonObject.optString("bannerUrl");
                topic.createTime = jsonObject.optString("createTime");
                topic.lastCommentTime = jsonObject.optString("lastCommentTime");
                topic.userCount = jsonObject.optInt("userCount");
                topic.viewCount = jsonObject.optInt("viewCount");
                topic.status = jsonObject.optString("status");
                topic.statusFlag = jsonObject.optInt("statusFlag");
            }
        });
    }
}
