/*
 * Changes the password by sending a ticket plus the old and new passwords, both marked @Encrypted,
 * as "new.account.changePassword". The reply is reduced to its status with
 * BaseResponse.parseStatus.
 */
package com.syrimex.market.net.request;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.syrimex.market.net.SelroVanRequest;
import com.syrimex.market.net.Encrypted;
import com.syrimex.market.net.ResponseListener;
import com.syrimex.market.net.response.BaseResponse;

import org.json.JSONException;

/**
 * 修改密码
 */
public class ModifyPasswordRequest extends SelroVanRequest {
    @SerializedName("ticket")
    private String ticket;
    @SerializedName("oldPassword")
    @Encrypted
    private String oldPassword; // 原始密码
    @SerializedName("newPassword")
    @Encrypted
    private String newPassword; // 新密码

    /**
     * oldPassword and newPassword are adjacent String parameters, so swapping them at a call site
     * still compiles.
     */
    public ModifyPasswordRequest(Context context, String ticket, String oldPassword, String newPassword, ResponseListener<BaseResponse> listener) {
        super(context, "new.account.changePassword", listener);
        this.ticket = ticket;
        this.oldPassword = oldPassword;
        this.newPassword = newPassword;
    }

    @Override
    public final Object parseResponse(String responseString) throws JSONException {
        return BaseResponse.parseStatus(responseString);
    }
}
