/*
 * Fetches the gift codes granted to the user identified by a ticket, through the list API named
 * "activity.list.grant.byuser". The ticket is sent under the "ticket" key, and each element of the
 * returned list becomes a GiftCode.
 */
package com.syrimex.market.net.request;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.syrimex.market.model.GiftCode;
import com.syrimex.market.net.SelroVanListRequest;
import com.syrimex.market.net.ResponseListener;
import com.syrimex.market.net.response.AppListResponse;
import com.syrimex.market.util.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class MyGiftCodeListRequest extends SelroVanListRequest {
    @SerializedName("ticket")
    private String ticket;

    public MyGiftCodeListRequest(Context context, String ticket, ResponseListener responseListener) {
        super(context, "activity.list.grant.byuser", responseListener);
        this.ticket = ticket;
    }

    @Override
    public final Object parseResponse(String response) throws JSONException {
        // AppListResponse.parseList walks the response list and calls this parser once per JSON
        // object, so each element becomes one GiftCode.
        return AppListResponse.parseList(response, new JsonUtil.JsonParser() {
            @Override
            public final Object parse(JSONObject json) throws JSONException {
                return GiftCode.fromJson(json);
            }
        });
    }
}
