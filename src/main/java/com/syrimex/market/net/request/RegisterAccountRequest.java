/*
 * Registers an account by email through "account.phoneEmailRegister" and parses the reply with
 * AccountLoginParser, the same parser ResetPasswordRequest uses. Nickname, password and captcha
 * are sent as given.
 */
package com.syrimex.market.net.request;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.syrimex.market.net.SelroVanRequest;
import com.syrimex.market.net.ResponseListener;
import com.syrimex.market.net.response.AccountLoginParser;

import org.json.JSONException;

// 注册账号
public class RegisterAccountRequest extends SelroVanRequest{
    @SerializedName("register_type") private String registerType;
    @SerializedName("login") private String login;
    @SerializedName("nickname") private String nickname;
    @SerializedName("password") private String password;
    @SerializedName("captcha") private String captcha;

    public RegisterAccountRequest(Context context, String email, String nickname, String password, String captcha, ResponseListener<AccountLoginParser> listener) {
        super(context, "account.phoneEmailRegister", listener);
        // The email goes under the generic "login" key, and registerType below marks what that key
        // holds.
        this.login = email;
        this.nickname = nickname;
        this.password = password;
        this.captcha = captcha;
        // This is fixed to "email" for every instance, and no constructor argument can change it.
        this.registerType = "email";
    }

    @Override
    public final Object parseResponse(String content) throws JSONException {
        return AccountLoginParser.parse(content);
    }
}
