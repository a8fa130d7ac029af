/*
 * Fetches the gift list for one package as "activity.list", sending the package name and a ticket
 * supplied by the caller, and parses the reply with GiftDetailResponse.fromJson.
 */
package com.syrimex.market.net.request;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.syrimex.market.net.SelroVanRequest;
import com.syrimex.market.net.ResponseListener;
import com.syrimex.market.net.response.GiftDetailResponse;

import org.json.JSONException;

/**
 * 应用礼包信息请求接口
 */
public class GiftDetailRequest extends SelroVanRequest {

    @SerializedName("packageName")
    private String packageName;
    @SerializedName("ticket")
    private String ticket;

    /**
     * 激活码列表
     *
     * @param context     Context
     * @param listener    处理结果回调的监听器
     */
    public GiftDetailRequest(Context context, String ticket, String packageName, ResponseListener<GiftDetailResponse> listener) {
        super(context, "activity.list", listener);
        this.packageName = packageName;
        this.ticket = ticket;
    }

    @Override
    public final Object parseResponse(String responseString) throws JSONException {
        return GiftDetailResponse.fromJson(responseString);
    }
}
