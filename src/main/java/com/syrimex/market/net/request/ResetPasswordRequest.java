/*
 * Resets an account password by sending the login, the code and the new password to
 * "account.reset_password". The reply is parsed with AccountLoginParser, so callers get the same
 * result type as registration.
 */
package com.syrimex.market.net.request;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.syrimex.market.net.SelroVanRequest;
import com.syrimex.market.net.ResponseListener;
import com.syrimex.market.net.response.AccountLoginParser;

import org.json.JSONException;

// 重设密码
public class ResetPasswordRequest extends SelroVanRequest{
    @SerializedName("login") private String login;
    @SerializedName("code") private String code;
    @SerializedName("password") private String password;

    public ResetPasswordRequest(Context context, String login, String code, String password, ResponseListener<AccountLoginParser> listener) {
        super(context, "account.reset_password", listener);
        // The three values are stored as given, with no null or empty check here.
        this.login = login;
        this.code = code;
        this.password = password;
    }

    @Override
    public final Object parseResponse(String content) throws JSONException {
        return AccountLoginParser.parse(content);
    }
}
