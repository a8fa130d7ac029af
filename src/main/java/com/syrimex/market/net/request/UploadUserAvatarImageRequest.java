/*
 * Changes the account picture through "account.changePicture", sending the ticket with a small and
 * a full picture string, and parses the reply into a PictureResponse.
 */
package com.syrimex.market.net.request;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.syrimex.market.net.SelroVanRequest;
import com.syrimex.market.net.ResponseListener;
import com.syrimex.market.net.response.BaseResponse;
import com.syrimex.market.net.response.PictureResponse;

import org.json.JSONException;

/**
 * 上传用户头像请求
 */
public class UploadUserAvatarImageRequest extends SelroVanRequest<PictureResponse> {

    @SerializedName("ticket")
    private String ticket;

    @SerializedName("small_picture")
    private String smallPicture;

    @SerializedName("picture")
    private String picture;

    public UploadUserAvatarImageRequest(Context context, String ticket, String smallPicture, String picture, ResponseListener<PictureResponse> listener) {
        super(context, "account.changePicture", listener);
        this.ticket = ticket;
        this.smallPicture = smallPicture;
        this.picture = picture;
    }

    @Override
    public final PictureResponse parseResponse(String responseString) throws JSONException {
        PictureResponse response = PictureResponse.parse(responseString);
        // The parsed response passes through BaseResponse.enableStrictSuccess, and whatever that
        // returns is what parseResponse gives back, so its success rule decides the result.
        return BaseResponse.enableStrictSuccess(response);
    }
}
