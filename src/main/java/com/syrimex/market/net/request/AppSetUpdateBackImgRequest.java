/*
 * Changes an app set's background image. It sends subType set.update together with a ticket, the
 * set id and the new image URL, then parses the data object of the reply into a Background.
 */
package com.syrimex.market.net.request;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.syrimex.market.model.Background;
import com.syrimex.market.net.SelroVanRequest;
import com.syrimex.market.net.ResponseListener;
import com.syrimex.market.net.response.BaseResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 更新应用集背景图
 */
public class AppSetUpdateBackImgRequest extends SelroVanRequest<BaseResponse<Background>> {

    /**
     * This is the same subType that AppSetUpdateRequest sends; the two requests differ only in the
     * fields that go with it, here backgroundUrl.
     */
    @SerializedName("subType")
    private String subType = "set.update";
    @SerializedName("ticket")
    private String ticket;
    @SerializedName("id")
    private int appSetId;
    @SerializedName("backgroundUrl")
    private String backgroundUrl;

    public AppSetUpdateBackImgRequest(Context context, String ticket, int appSetId, String backImgUrl, ResponseListener listener) {
        super(context, "appset", listener);
        this.ticket = ticket;
        this.appSetId = appSetId;
        this.backgroundUrl = backImgUrl;
    }

    @Override
    public final BaseResponse<Background> parseResponse(String responseString) throws JSONException {
        // Unlike the list requests, this returns the whole BaseResponse rather than .data, so the
        // caller gets the response wrapper with the Background inside.
        return BaseResponse.parseObject(responseString, new BaseResponse.ObjectParser<Background>() {
            @Override
            public Background parse(JSONObject dataJsonObject) throws JSONException {
                return Background.parse(dataJsonObject);
            }
        });
    }
}
