/*
 * Requests the list of topics from "topic.list", sending no fields of its own, and parses each
 * entry into a Topic2 with Topic2.fromJson6 inside an AppListResponse.
 */
package com.syrimex.market.net.request;

import android.content.Context;

import com.syrimex.market.model.Topic2;
import com.syrimex.market.net.SelroVanListRequest;
import com.syrimex.market.net.ResponseListener;
import com.syrimex.market.net.response.AppListResponse;
import com.syrimex.market.util.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 话题列表
 */
public class TopicListRequest extends SelroVanListRequest<AppListResponse<Topic2>> {

    public TopicListRequest(Context context, ResponseListener listener) {
        super(context, "topic.list", listener);
    }

    @Override
    public final AppListResponse<Topic2> parseResponse(String responseString) throws JSONException {
        // TopicDetailRequest uses the same fromJson6 builder, so list entries and detail replies
        // share one parser.
        return AppListResponse.parseList(responseString, new JsonUtil.JsonParser<Topic2>() {
            @Override
            public Topic2 parse(JSONObject object) throws JSONException {
                return Topic2.fromJson6(object);
            }
        });
    }
}
