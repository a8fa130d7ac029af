/*
 * Claims a gift code through "activity.get", sending a package name, app id, activity id and a
 * ticket supplied by the caller, and parses the reply with GiftCodeResponse.fromJson.
 */
package com.syrimex.market.net.request;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.syrimex.market.net.SelroVanRequest;
import com.syrimex.market.net.ResponseListener;
import com.syrimex.market.net.response.GiftCodeResponse;

import org.json.JSONException;

/**
 * 领取礼包接口
 */
public class GetGiftCodeRequest extends SelroVanRequest {

    @SerializedName("packageName")
    private String packageName;
    @SerializedName("activityId")
    private int activityId;
    @SerializedName("appId")
    private int appId;
    @SerializedName("ticket")
    private String ticket;

    /**
     * 领取激活码
     *
     * @param context     Context
     * @param appId       应用id
     * @param activityId  礼包id
     */
    public GetGiftCodeRequest(Context context, String packageName, int appId, String ticket, int activityId, ResponseListener<GiftCodeResponse> listener) {
        super(context, "activity.get", listener);
        this.packageName = packageName;
        this.activityId = activityId;
        this.appId = appId;
        this.ticket = ticket;
    }

    @Override
    public final Object parseResponse(String responseString) throws JSONException {
        return GiftCodeResponse.fromJson(responseString);
    }
}
