/*
 * Fetches the install records tied to a ticket under "app.myinstall.list" and parses the reply
 * into a list of brief AppInfo entries.
 */
package com.syrimex.market.net.request;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.syrimex.market.model.AppInfo;
import com.syrimex.market.net.SelroVanListRequest;
import com.syrimex.market.net.ResponseListener;
import com.syrimex.market.net.response.AppListResponse;
import com.syrimex.market.net.response.BaseResponse;
import com.syrimex.market.util.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInstallRecordRequest extends SelroVanListRequest {

    @SerializedName("ticket")
    private String ticket;

    public UserInstallRecordRequest(Context context, String ticket, ResponseListener listener) {
        super(context, "app.myinstall.list", listener);
        this.ticket = ticket;
    }

    @Override
    public final Object parseResponse(String responseString) throws JSONException {
        // Parsing runs in three layers: BaseResponse.parseObject handles the outer reply and hands
        // a JSONObject to the ObjectParser, AppListResponse.parseList turns that object into a
        // list response, and AppInfo.parseBrief builds each element. Only the data field of the
        // outer result is returned, so the listener gets the list response rather than the
        // BaseResponse wrapper.
        return BaseResponse.parseObject(responseString, new BaseResponse.ObjectParser() {
            @Override
            public final Object parse(JSONObject jsonObject) throws JSONException {
                return AppListResponse.parseList(jsonObject, new JsonUtil.JsonParser() {
                    @Override
                    public final Object parse(JSONObject jsonObject) throws JSONException {
                        return AppInfo.parseBrief(jsonObject);
                    }
                });
            }
        }).data;
    }
}
