/*
 * Sends the receiver and the code the user typed to "new.account.verifyCaptcha" and turns the
 * reply into a BaseResponse through BaseResponse.parseStatus.
 */
package com.syrimex.market.net.request;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.syrimex.market.net.SelroVanRequest;
import com.syrimex.market.net.ResponseListener;
import com.syrimex.market.net.response.BaseResponse;

import org.json.JSONException;

/**
 * 校验验证码
 */
public class CheckCaptchaRequest extends SelroVanRequest {
    @SerializedName("receiver")
    private String receiver;
    /**
     * No constructor argument sets captchaType, so every check built by this class goes out with
     * type 5.
     */
    @SerializedName("captchaType")
    private int captchaType = 5;
    @SerializedName("code")
    private String code;

    public CheckCaptchaRequest(Context context, String receiver, String code,
                               ResponseListener<BaseResponse> responseListener) {
        super(context, "new.account.verifyCaptcha", responseListener);
        this.receiver = receiver;
        this.code = code;
    }

    @Override
    public final Object parseResponse(String response) throws JSONException {
        // The listener receives the BaseResponse built by parseStatus, not a Boolean, so callers
        // read success from that object.
        return BaseResponse.parseStatus(response);
    }
}
