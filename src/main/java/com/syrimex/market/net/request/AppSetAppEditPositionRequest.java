/*
 * Reorders the apps of an app set through "appset" with sub-type "set.items.order". The
 * constructor turns the list of package names into an "apps" array of {packageName} objects in
 * list order, and the reply is parsed for its status.
 */
package com.syrimex.market.net.request;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.syrimex.market.net.SelroVanListRequest;
import com.syrimex.market.net.NullSafeJsonArray;
import com.syrimex.market.net.NullSafeJsonObject;
import com.syrimex.market.net.ResponseListener;
import com.syrimex.market.net.response.BaseResponse;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppSetAppEditPositionRequest extends SelroVanListRequest {

    @SerializedName("ticket")
    private String ticket;
    @SerializedName("id")
    private int setId;
    @SerializedName("subType")
    private String subType = "set.items.order";
    @SerializedName("apps")
    private JSONArray apps;

    public AppSetAppEditPositionRequest(Context context, String ticket,
            int setId, List<String> packageNamesList,
            ResponseListener<BaseResponse> l) {
        super(context, "appset", l);
        this.setId = setId;
        this.ticket = ticket;
        // apps is always created here, so an empty list gives an empty array; a null list throws
        // NullPointerException in the loop.
        apps = new NullSafeJsonArray();
        JSONObject appObject;
        for (String str : packageNamesList) {
            try {
                appObject = new NullSafeJsonObject();
                appObject.put("packageName", str);
                apps.put(appObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public final Object parseResponse(String response) throws JSONException {
        return BaseResponse.parseStatus(response);
    }
}
