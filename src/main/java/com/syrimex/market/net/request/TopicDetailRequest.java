/*
 * Requests the details of one topic by id from "topic.detail" and builds a Topic2 from the reply
 * with Topic2.fromJson6.
 */
package com.syrimex.market.net.request;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.syrimex.market.model.Topic2;
import com.syrimex.market.net.SelroVanRequest;
import com.syrimex.market.net.NullSafeJsonObject;

import org.json.JSONException;

/**
 * 话题详情信息
 */
public class TopicDetailRequest extends SelroVanRequest<Topic2> {

    @SerializedName("id")
    private int topicId;

    public TopicDetailRequest(Context context, int topicId) {
        super(context, "topic.detail", null);
        this.topicId = topicId;
    }

    @Override
    public final Topic2 parseResponse(String responseString) throws JSONException {
        // The whole reply text is read as the topic object itself.
        return Topic2.fromJson6(new NullSafeJsonObject(responseString));
    }
}
