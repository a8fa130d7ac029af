/*
 * Calls "account.wantplay.count.list" with no extra parameters and no listener, and parses each
 * list entry into a brief AppInfo.
 */
package com.syrimex.market.net.request;

import android.content.Context;

import com.syrimex.market.model.AppInfo;
import com.syrimex.market.net.SelroVanListRequest;
import com.syrimex.market.net.NullSafeJsonObject;
import com.syrimex.market.net.response.AppListResponse;
import com.syrimex.market.util.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取预上架应用列表请求
 */
public class PreshelvesAppListRequest extends SelroVanListRequest {

    public PreshelvesAppListRequest(Context context) {
        super(context, "account.wantplay.count.list", null);
    }

    @Override
    public final Object parseResponse(String response) throws JSONException {
        // The raw string is wrapped in NullSafeJsonObject and passed to the parseList overload
        // that takes a JSON object; AppInfo.parseBrief then reads each entry.
        return AppListResponse.parseList(new NullSafeJsonObject(response), new JsonUtil.JsonParser() {
            @Override
            public final Object parse(JSONObject json) throws JSONException {
                return AppInfo.parseBrief(json);
            }
        });
    }
}
