/*
 * Sends a like action on an app by method "like.app", carrying the ticket, account type, action
 * type and package name. The reply is parsed for its status, and parseResponse returns the result
 * of passing that through BaseResponse.enableStrictSuccess.
 */
package com.syrimex.market.net.request;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.syrimex.market.net.SelroVanRequest;
import com.syrimex.market.net.ResponseListener;
import com.syrimex.market.net.response.BaseResponse;

import org.json.JSONException;

public class AppDetailLikeRequest extends SelroVanRequest {

    @SerializedName("ticket")
    private String ticket;
    @SerializedName("accounttype")
    private String accountType;
    @SerializedName("actiontype")
    private int actionType;
    @SerializedName("packagename")
    private String packageName;

    public AppDetailLikeRequest(Context context, String ticket,
            String account, int actionType, String packageName,
            ResponseListener<BaseResponse> responseListener) {
        super(context, "like.app", responseListener);
        this.ticket = ticket;
        // The constructor's account argument fills the field keyed "accounttype".
        this.accountType = account;
        // actionType is stored as given; no range is checked here.
        this.actionType = actionType;
        this.packageName = packageName;
    }

    @Override
    public final Object parseResponse(String response) throws JSONException {
        BaseResponse rsp = BaseResponse.parseStatus(response);
        return BaseResponse.enableStrictSuccess(rsp);
    }
}
