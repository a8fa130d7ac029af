/*
 * Loads a show list for the "feature" place and a given distinctId, with no listener, and keeps
 * only its first ShowItem.
 */
package com.syrimex.market.net.request;

import android.content.Context;

import com.syrimex.market.model.ShowItem;
import com.syrimex.market.net.response.AppListResponse;
import com.syrimex.market.util.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class RankLinkListRequest extends ShowListRequest {
    public RankLinkListRequest(Context context, int distinctId) {
        super(context, "feature", distinctId, null);
    }

    @Override
    public final Object parseResponse(String response) throws JSONException {
        AppListResponse<ShowItem> listResponse = AppListResponse.parseList(response, new JsonUtil.JsonParser() {
            @Override
            public final Object parse(JSONObject json) throws JSONException {
                return ShowItem.fromJson4(json);
            }
        });
        // Returns the first parsed item, or null when the reply parses to nothing or has no items.
        // Any further items are dropped.
        return (listResponse != null && listResponse.hasItems()) ? listResponse.items.get(0) : null;
    }
}
