/*
 * Sends a login ticket under the action "account.ticket.login" and hands the raw reply string to
 * AccountLoginParser.parse.
 */
package com.syrimex.market.net.request;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.syrimex.market.net.SelroVanRequest;
import com.syrimex.market.net.ResponseListener;
import com.syrimex.market.net.response.AccountLoginParser;

import org.json.JSONException;

public class UserInfoByTicketRequest extends SelroVanRequest {

    @SerializedName("ticket")
    private String ticket;

    public UserInfoByTicketRequest(Context context, String ticket, ResponseListener responseListener) {
        // The listener is a raw ResponseListener, so the type of object it receives is whatever
        // AccountLoginParser.parse returns, with no compile-time check.
        super(context, "account.ticket.login", responseListener);
        this.ticket = ticket;
    }

    @Override
    public final Object parseResponse(String responseString) throws JSONException {
        return AccountLoginParser.parse(responseString);
    }
}
