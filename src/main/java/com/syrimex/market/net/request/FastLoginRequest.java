/*
 * Sends a phone number and a code as "new.account.fastLogin" and parses the object in the reply
 * into an AccountInfo. The constructor only stores the two values. parseResponse gives
 * BaseResponse.parseObject an ObjectParser, which hands the JSON object to AccountInfo.fromJson.
 */
package com.syrimex.market.net.request;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.syrimex.market.feature.account.AccountInfo;
import com.syrimex.market.net.SelroVanRequest;
import com.syrimex.market.net.ResponseListener;
import com.syrimex.market.net.response.BaseResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 快速登陆接口
 */
public class FastLoginRequest extends SelroVanRequest {
    @SerializedName("phone")
    private String phone;
    @SerializedName("code")
    private String code;

    /**
     * 快速登陆
     *
     * @param context  Context
     * @param phone    账号
     * @param code     快速登陆时输入的验证码
     * @param listener 处理结果回调的监听器
     */
    public FastLoginRequest(Context context, String phone, String code, ResponseListener listener) {
        super(context, "new.account.fastLogin", listener);
        this.phone = phone;
        this.code = code;
    }

    @Override
    public final Object parseResponse(String responseString) throws JSONException {
        // The caller receives the BaseResponse wrapper, not the AccountInfo itself. The parsed
        // account sits in the wrapper's data field, the same field MainTabListRequest reads.
        return BaseResponse.parseObject(responseString, new BaseResponse.ObjectParser() {
            @Override
            public Object parse(JSONObject jsonObject) throws JSONException {
                return AccountInfo.fromJson(jsonObject);
            }
        });
    }
}
