/*
 * Fetches the titles another user has earned, by user name, from "account.get.titles.others" and
 * builds a TitleList from the whole reply text.
 */
package com.syrimex.market.net.request;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.syrimex.market.model.TitleList;
import com.syrimex.market.net.SelroVanRequest;

import org.json.JSONException;

/**
 * 获得某个用户的荣誉集合
 */
public class UserAcquiredHonorListRequest extends SelroVanRequest<TitleList> {

    @SerializedName("userName")
    private String userName;

    public UserAcquiredHonorListRequest(Context context, String userName) {
        // The listener is always null here, because the constructor does not take one.
        super(context, "account.get.titles.others", null);
        this.userName = userName;
    }

    @Override
    public final TitleList parseResponse(String responseString) throws JSONException {
        return TitleList.fromJson(responseString);
    }
}
