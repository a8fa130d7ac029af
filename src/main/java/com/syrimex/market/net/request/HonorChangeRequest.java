/*
 * Sets which title is displayed by sending a ticket and a title id as "account.title.show.set",
 * and reduces the reply to its status with BaseResponse.parseStatus.
 */
package com.syrimex.market.net.request;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.syrimex.market.net.SelroVanRequest;
import com.syrimex.market.net.ResponseListener;
import com.syrimex.market.net.response.BaseResponse;

import org.json.JSONException;

/**
 * 设置显示称号
 */
public class HonorChangeRequest extends SelroVanRequest {
    @SerializedName("ticket")
    private String ticket;
    @SerializedName("level_id")
    private int levelId; //称号id

    public HonorChangeRequest(Context context, String ticket, int levelId, ResponseListener<BaseResponse> listener) {
        super(context, "account.title.show.set", listener);
        this.ticket = ticket;
        this.levelId = levelId;
    }

    @Override
    public final Object parseResponse(String responseString) throws JSONException {
        return BaseResponse.parseStatus(responseString);
    }
}
