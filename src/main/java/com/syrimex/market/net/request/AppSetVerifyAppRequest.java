/*
 * Asks whether a package is already in a given app set. It sends subType set.items.validate with a
 * ticket, the set id and the package name, and reduces the data object of the reply to a single
 * Boolean.
 */
package com.syrimex.market.net.request;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.syrimex.market.net.SelroVanRequest;
import com.syrimex.market.net.ResponseListener;
import com.syrimex.market.net.response.BaseResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 验证应用是否添加到应用集
 */
public class AppSetVerifyAppRequest extends SelroVanRequest<BaseResponse<Boolean>> {

    @SerializedName("subType")
    private String subType = "set.items.validate";
    @SerializedName("ticket")
    private String ticket;
    @SerializedName("id")
    private int appSetId;
    @SerializedName("packageName")
    private String packageName;

    public AppSetVerifyAppRequest(Context context, String ticket, int appSetId, String packageName, ResponseListener listener) {
        super(context, "appset", listener);
        this.ticket = ticket;
        this.appSetId = appSetId;
        this.packageName = packageName;
    }

    @Override
    public final BaseResponse<Boolean> parseResponse(String responseString) throws JSONException {
        return BaseResponse.parseObject(responseString, new BaseResponse.ObjectParser<Boolean>() {
            @Override
            public Boolean parse(JSONObject dataJsonObject) throws JSONException {
                // optBoolean falls back to false when "exist" is missing or cannot be read as a
                // boolean, so an absent field counts as "not in the set".
                return dataJsonObject.optBoolean("exist", false);
            }
        });
    }
}
