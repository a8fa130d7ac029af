/*
 * Binds a phone number to an account: sends userName, phone and code to "account.phone.bind" and
 * parses only the status of the reply.
 */
package com.syrimex.market.net.request;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.syrimex.market.net.SelroVanRequest;
import com.syrimex.market.net.ResponseListener;
import com.syrimex.market.net.response.BaseResponse;

import org.json.JSONException;

//绑定手机号请求
public class BindPhoneRequest extends SelroVanRequest<BaseResponse> {
    @SerializedName("userName")
    private String userName;
    @SerializedName("phone")
    private String phone;
    @SerializedName("code")
    private String code;
    public BindPhoneRequest(Context context, String userName, String phone, String code, ResponseListener<BaseResponse> listener) {
        super(context, "account.phone.bind", listener);
        this.userName = userName;
        this.phone = phone;
        this.code = code;
    }

    @Override
    public final BaseResponse parseResponse(String responseString) throws JSONException {
        // No payload is parsed; the raw BaseResponse type carries only what parseStatus reads.
        return BaseResponse.parseStatus(responseString);
    }

}
