/*
 * Requests the list tied to a ticket under "account.wantplay.list" and parses each element into a
 * brief AppInfo.
 */
package com.syrimex.market.net.request;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.syrimex.market.model.AppInfo;
import com.syrimex.market.net.SelroVanListRequest;
import com.syrimex.market.net.NullSafeJsonObject;
import com.syrimex.market.net.ResponseListener;
import com.syrimex.market.net.response.AppListResponse;
import com.syrimex.market.util.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class WantPlayListRequest extends SelroVanListRequest {
    @SerializedName("ticket")
    private String ticket;

    public WantPlayListRequest(Context context, String ticket, ResponseListener listener) {
        super(context, "account.wantplay.list", listener);
        this.ticket = ticket;
    }

    @Override
    public final Object parseResponse(String responseString) throws JSONException {
        // UserInstallRecordRequest builds the same element type but goes through
        // BaseResponse.parseObject; here the whole reply is handed to parseList, and the
        // AppListResponse itself is returned.
        return AppListResponse.parseList(new NullSafeJsonObject(responseString), new JsonUtil.JsonParser() {
            @Override
            public final Object parse(JSONObject jsonObject) throws JSONException {
                return AppInfo.parseBrief(jsonObject);
            }
        });
    }
}
