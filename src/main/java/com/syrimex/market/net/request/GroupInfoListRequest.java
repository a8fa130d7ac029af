/*
 * Requests the paged list of groups as "group.list". The constructor adds nothing beyond the
 * method name, and parseResponse turns the reply into an AppListResponse.
 */
package com.syrimex.market.net.request;

import android.content.Context;

import com.syrimex.market.model.GroupInfo;
import com.syrimex.market.net.SelroVanListRequest;
import com.syrimex.market.net.ResponseListener;
import com.syrimex.market.net.response.AppListResponse;
import com.syrimex.market.util.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 应用合集列表请求
 */
public class GroupInfoListRequest extends SelroVanListRequest {

    public GroupInfoListRequest(Context context, ResponseListener listener) {
        super(context, "group.list", listener);
    }

    @Override
    public final Object parseResponse(String responseString) throws JSONException {
        // Each entry in the list becomes one GroupInfo. The paging parameters come from
        // SelroVanListRequest.
        return AppListResponse.parseList(responseString, new JsonUtil.JsonParser() {
            @Override
            public Object parse(JSONObject jsonObject) throws JSONException {
                // GroupInfo.parseJson is given one object of the list at a time.
                return GroupInfo.parseJson(jsonObject);
            }
        });
    }
}
