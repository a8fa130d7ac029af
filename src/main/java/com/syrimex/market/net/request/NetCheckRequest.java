/*
 * Uploads a caller-built network diagnostic JSON object to a fixed debug endpoint and reads the
 * reply back as a SuccessResponse.
 */
package com.syrimex.market.net.request;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.syrimex.market.net.SelroVanRequest;
import com.syrimex.market.net.ResponseListener;
import com.syrimex.market.net.response.SuccessResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class NetCheckRequest extends SelroVanRequest {
    /**
     * The caller's JSON object is sent as one nested value under the "data" key.
     */
    @SerializedName("data")
    private JSONObject data;

    public NetCheckRequest(Context context, JSONObject data, ResponseListener<SuccessResponse> responseListener) {
        // No API name is passed, and the url field is assigned right after super returns, so the
        // fixed endpoint replaces whatever the superclass set.
        super(context, null, responseListener);
        this.url = "http://opdash-server.market.example/network_debug/add";
        this.data = data;
    }

    @Override
    public final Object parseResponse(String response) throws JSONException {
        return SuccessResponse.parse(response);
    }
}
