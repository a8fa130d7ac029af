package com.syrimex.market.net.request;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.syrimex.market.model.AppInfo;
import com.syrimex.market.net.SelroVanRequest;
import com.syrimex.market.net.NullSafeJsonArray;
import com.syrimex.market.net.NullSafeJsonObject;
import com.syrimex.market.net.ResponseListener;
import com.syrimex.market.net.response.BaseResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adds one app to an app set through the "appset" method with sub-type "set.items.add", the user's
 * ticket and the set id. The constructor packs the app into a one-element "apps" array of
 * {packageName, description} objects, and the reply is read with BaseResponse.parseInt.
 */
public class AppSetAppAddRequest extends SelroVanRequest {

    @SerializedName("ticket")
    private String ticket;
    @SerializedName("id")
    private int setId;
    @SerializedName("subType")
    private String subType = "set.items.add";
    @SerializedName("apps")
    private JSONArray apps;

    public AppSetAppAddRequest(Context context, String ticket, int setId,
            AppInfo addApp, ResponseListener l) {
        super(context, "appset", l);
        this.ticket = ticket;
        this.setId = setId;
        // With a null addApp, apps stays null and no app entry is built.
        if (addApp != null) {
            apps = new NullSafeJsonArray();
            try {
                JSONObject nsjo = new NullSafeJsonObject();
                // The packageName entry takes the app's category field.
                nsjo.put("packageName", addApp.category);
                nsjo.put("description", addApp.itemDescription);
                apps.put(nsjo);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    public final Object parseResponse(String response) throws JSONException {
        return BaseResponse.parseInt(response);
    }
}
