/*
 * Updates the account's article category setting through "account.article.category.update",
 * sending the ticket and the category id, and reduces the reply to a BaseResponse status.
 */
package com.syrimex.market.net.request;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.syrimex.market.net.SelroVanRequest;
import com.syrimex.market.net.ResponseListener;
import com.syrimex.market.net.response.BaseResponse;

import org.json.JSONException;

public class NewsSetConcernRequest extends SelroVanRequest {
    @SerializedName("ticket")
    private String ticket;
    @SerializedName("category_id")
    private int categoryId;

    public NewsSetConcernRequest(Context context, String ticket, int categoryId, ResponseListener<BaseResponse> responseListener) {
        super(context, "account.article.category.update", responseListener);
        this.ticket = ticket;
        this.categoryId = categoryId;
    }

    @Override
    public final Object parseResponse(String response) throws JSONException {
        // Only the status part of the reply is parsed; no other payload is read.
        return BaseResponse.parseStatus(response);
    }
}
