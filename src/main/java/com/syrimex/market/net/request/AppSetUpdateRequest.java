/*
 * Edits an app set's title and description. It sends subType set.update with a ticket, the set id,
 * a name and a description. The data object of the reply is parsed into an AppSet and returned
 * inside the BaseResponse.
 */
package com.syrimex.market.net.request;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.syrimex.market.model.AppSet;
import com.syrimex.market.net.SelroVanRequest;
import com.syrimex.market.net.ResponseListener;
import com.syrimex.market.net.response.BaseResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改标题、描述
 */
public class AppSetUpdateRequest extends SelroVanRequest<BaseResponse<AppSet>> {

    @SerializedName("subType")
    private String subType = "set.update";
    @SerializedName("ticket")
    private String ticket;
    @SerializedName("id")
    private int appSetId;
    @SerializedName("name")
    private String name;
    @SerializedName("description")
    private String description;

    /**
     * title is stored in the field sent as "name" and desc in the one sent as "description"; both
     * are sent without any checks.
     */
    public AppSetUpdateRequest(Context context, String ticket, int appSetId, String title, String desc, ResponseListener<BaseResponse<AppSet>> listener) {
        super(context, "appset", listener);
        this.ticket = ticket;
        this.appSetId = appSetId;
        this.name = title;
        this.description = desc;
    }

    @Override
    public final BaseResponse<AppSet> parseResponse(String responseString) throws JSONException {
        // The BaseResponse is returned as a whole, with its data object turned into an AppSet by
        // AppSet.parse.
        return BaseResponse.parseObject(responseString, new BaseResponse.ObjectParser<AppSet>() {
            @Override
            public AppSet parse(JSONObject dataJsonObject) throws JSONException {
                return AppSet.parse(dataJsonObject);
            }
        });
    }
}
