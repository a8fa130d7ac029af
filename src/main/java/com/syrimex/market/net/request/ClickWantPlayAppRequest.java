/*
 * Sends the user's ticket and a list of package names to "account.update.wantplay" and turns the
 * reply into a BaseResponse through parseStatus.
 */
package com.syrimex.market.net.request;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.syrimex.market.net.SelroVanRequest;
import com.syrimex.market.net.NullSafeJsonArray;
import com.syrimex.market.net.ResponseListener;
import com.syrimex.market.net.response.BaseResponse;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 定义“我想玩”服务接口
 */
public class ClickWantPlayAppRequest extends SelroVanRequest {
    @SerializedName("ticket")
    String ticket;
    @SerializedName("packagenames")
    JSONArray packagenames;
    /**
     * The constructor sets play to false and this class never sets it to true, so each request
     * built here goes out with false.
     */
    @SerializedName("play")
    boolean play;

    public ClickWantPlayAppRequest(Context context, String ticket, List<String> packagenames, ResponseListener<BaseResponse> responseListener) {
        super(context, "account.update.wantplay", responseListener);
        this.ticket = ticket;
        // The names are copied one by one into a fresh NullSafeJsonArray, so an empty list gives
        // an empty array and a null list throws NullPointerException.
        JSONArray jsonArray = new NullSafeJsonArray();
        for (String packageName : packagenames) {
            jsonArray.put(packageName);
        }
        this.packagenames = jsonArray;


        this.play = false;

    }

    @Override
    public final Object parseResponse(String responseString) throws JSONException {
        return BaseResponse.parseStatus(responseString);
    }


}
