/*
 * Fetches the apps of one topic, by id, from "topic.apps" and parses them into an AppListResponse
 * of AppInfo entries.
 */
package com.syrimex.market.net.request;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.syrimex.market.model.AppInfo;
import com.syrimex.market.net.SelroVanListRequest;
import com.syrimex.market.net.ResponseListener;
import com.syrimex.market.net.response.AppListResponse;
import com.syrimex.market.util.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class TopicAppListRequest extends SelroVanListRequest<AppListResponse<AppInfo>> {

    @SerializedName("id")
    private int id;

    public TopicAppListRequest(Context context, int id, ResponseListener listener) {
        super(context, "topic.apps", listener);
        this.id = id;
    }

    @Override
    public final AppListResponse<AppInfo> parseResponse(String responseString) throws JSONException {
        // AppListResponse.parseList walks the list, and each JSON object is turned into an AppInfo
        // by AppInfo.parseBrief.
        return AppListResponse.parseList(responseString, new JsonUtil.JsonParser<AppInfo>() {
            @Override
            public AppInfo parse(JSONObject object) throws JSONException {
                return AppInfo.parseBrief(object);
            }
        });
    }
}
