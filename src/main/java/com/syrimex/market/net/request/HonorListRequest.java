/*
 * Fetches the title list for the account behind the given ticket as "account.get.titles.list" and
 * parses the whole reply with TitleList.fromJson.
 */
package com.syrimex.market.net.request;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.syrimex.market.model.TitleList;
import com.syrimex.market.net.SelroVanRequest;
import com.syrimex.market.net.ResponseListener;

import org.json.JSONException;

/***
 * 已获得称号列表
 */
public class HonorListRequest extends SelroVanRequest {
    @SerializedName("ticket")
    private String ticket;

    public HonorListRequest(Context context, String ticket, ResponseListener listener) {
        super(context, "account.get.titles.list", listener);
        this.ticket = ticket;
    }

    @Override
    public final Object parseResponse(String responseString) throws JSONException {
        return TitleList.fromJson(responseString);
    }
}
