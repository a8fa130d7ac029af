/*
 * Requests a verification code for a receiver through "new.account.sendCaptcha", choosing voice or
 * text delivery and attaching a signature that SignatureBuilder computes from the receiver and the
 * request itself. Only the response status is parsed.
 */
package com.syrimex.market.net.request;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.syrimex.market.net.SelroVanRequest;
import com.syrimex.market.net.ResponseListener;
import com.syrimex.market.net.SignatureBuilder;
import com.syrimex.market.net.response.BaseResponse;

import org.json.JSONException;

/**
 * 发送验证码请求
 */
public class SendCaptchaRequest extends SelroVanRequest<BaseResponse> {
    @SerializedName("captchaType")
    private int captchaType;
    @SerializedName("receiver")
    private String receiver;
    @SerializedName("msgType")
    private int msgType;
    @SerializedName("sig")
    private String sig;

    public SendCaptchaRequest(Context context, int captchaType, String receiver, boolean voice, ResponseListener<BaseResponse> listener) {
        super(context, "new.account.sendCaptcha", listener);
        this.captchaType = captchaType;
        this.receiver = receiver;
        // voice=true maps to 0 and false to 1, so a caller passing voice=true sends msgType 0.
        this.msgType = voice ? 0 : 1;
        // This runs last because withRequest(this) is given the whole request. captchaType, receiver
        // and msgType are set by then, while sig is still null.
        this.sig = new SignatureBuilder().put("receiver", receiver).withRequest(this).build();
    }

    @Override
    public final BaseResponse parseResponse(String responseString) throws JSONException {
        // Only the status is read; no payload parser is supplied.
        return BaseResponse.parseStatus(responseString);
    }
}
