/*
 * Fetches one app set's details through "appset" with sub-type "set.details", with no listener
 * given to the base class. parseResponse reads the reply as a JSON object and builds the AppSet
 * from its data member.
 */
package com.syrimex.market.net.request;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.syrimex.market.model.AppSet;
import com.syrimex.market.net.SelroVanRequest;
import com.syrimex.market.net.NullSafeJsonObject;

import org.json.JSONException;
import org.json.JSONObject;

public class AppSetDetailRequest extends SelroVanRequest {

    @SerializedName("id")
    private int setId;
    @SerializedName("subType")
    private String subType = "set.details";

    public AppSetDetailRequest(Context context, int setId) {
        super(context, "appset", null);
        this.setId = setId;
    }

    @Override
    public final Object parseResponse(String response) throws JSONException {
        JSONObject jsonObject = new NullSafeJsonObject(response);
        // jsonObject is reassigned, so from here on it refers to the inner data object and
        // AppSet.parse never sees the outer one.
        jsonObject = jsonObject.optJSONObject("data");
        return AppSet.parse(jsonObject);
    }
}
