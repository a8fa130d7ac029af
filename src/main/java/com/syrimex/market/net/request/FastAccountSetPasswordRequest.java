/*
 * Sends a "new.account.setPassword" call with the current account ticket, a password marked
 * @Encrypted and a signature, and reduces the reply to its status through
 * BaseResponse.parseStatus.
 */
package com.syrimex.market.net.request;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.syrimex.market.feature.account.AccountManager;
import com.syrimex.market.net.SelroVanRequest;
import com.syrimex.market.net.Encrypted;
import com.syrimex.market.net.ResponseListener;
import com.syrimex.market.net.SignatureBuilder;
import com.syrimex.market.net.response.BaseResponse;

import org.json.JSONException;

public class FastAccountSetPasswordRequest extends SelroVanRequest {

    @SerializedName("ticket")
    private String ticket;
    @SerializedName("password")
    @Encrypted
    private String password;
    @SerializedName("sig")
    private String sig;

    public FastAccountSetPasswordRequest(Context context, String password, ResponseListener listener) {
        super(context, "new.account.setPassword", listener);
        this.ticket = AccountManager.getTicket(context);
        this.password = password;
        // The signature is built only after ticket and password are assigned, because
        // withRequest(this) receives the request as it stands at that point. Moved above those
        // assignments, the builder could see both fields still null.
        sig = new SignatureBuilder().put("ticket", ticket).withRequest(this).build();
    }

    @Override
    public final Object parseResponse(String responseString) throws JSONException {
        return BaseResponse.parseStatus(responseString);
    }
}
