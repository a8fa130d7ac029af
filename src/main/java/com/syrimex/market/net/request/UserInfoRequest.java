/*
 * Asks for an account overview by user name under "account.overview.byuserid" and turns the reply
 * into an AccountInfo.
 */
package com.syrimex.market.net.request;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.syrimex.market.feature.account.AccountInfo;
import com.syrimex.market.net.SelroVanRequest;
import com.syrimex.market.net.NullSafeJsonObject;

import org.json.JSONException;

public class UserInfoRequest extends SelroVanRequest {

    @SerializedName("userName")
    private String userName;

    public UserInfoRequest(Context context, String userName) {
        // Passes null in place of a listener, because this constructor accepts none.
        super(context, "account.overview.byuserid", null);
        this.userName = userName;
    }

    @Override
    public final Object parseResponse(String responseString) throws JSONException {
        // The reply is wrapped in NullSafeJsonObject before AccountInfo.fromJson reads it.
        return AccountInfo.fromJson(new NullSafeJsonObject(responseString));
    }
}
