/*
 * Requests the users taking part in a topic from "topic.users" by topic id and parses them into an
 * AppListResponse of TopicUser entries.
 */
package com.syrimex.market.net.request;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.syrimex.market.model.TopicUser;
import com.syrimex.market.net.SelroVanListRequest;
import com.syrimex.market.net.ResponseListener;
import com.syrimex.market.net.response.AppListResponse;
import com.syrimex.market.util.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 话题参与用户
 */
public class TopicUserListRequest extends SelroVanListRequest<AppListResponse<TopicUser>> {

    /**
     * Sent under the key "id", even though the field is named topicId.
     */
    @SerializedName("id")
    private int topicId;

    public TopicUserListRequest(Context context, int topicId, ResponseListener listener) {
        super(context, "topic.users", listener);
        this.topicId = topicId;
    }

    @Override
    public final AppListResponse<TopicUser> parseResponse(String responseString) throws JSONException {
        // parseList drives the loop; each JSON object becomes one TopicUser via
        // TopicUser.fromJson.
        return AppListResponse.parseList(responseString, new JsonUtil.JsonParser<TopicUser>() {
            @Override
            public TopicUser parse(JSONObject object) throws JSONException {
                return TopicUser.fromJson(object);
            }
        });
    }
}
