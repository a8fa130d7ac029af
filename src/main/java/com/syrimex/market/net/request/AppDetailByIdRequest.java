/*
 * Fetches one app's detail by numeric id through method "app.detailInfo", the method the
 * package-name request also uses, with a "packagename" key instead of "id". The reply goes to
 * JsonUtil.parseBean with a parser that builds an AppInfo.
 */
package com.syrimex.market.net.request;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.syrimex.market.model.AppInfo;
import com.syrimex.market.net.SelroVanRequest;
import com.syrimex.market.net.ResponseListener;
import com.syrimex.market.util.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class AppDetailByIdRequest extends SelroVanRequest {

    @SerializedName("id")
    private int appId;

    public AppDetailByIdRequest(Context context, int appId, ResponseListener<AppInfo> responseListener) {
        super(context, "app.detailInfo", responseListener);
        // appId is keyed "id"; this class sets no package name, so only the id names the app.
        this.appId = appId;
    }

    @Override
    public final Object parseResponse(String response) throws JSONException {
        // parseBean hands the object to AppInfo.parseBrief, giving the full detail form, not
        // parseUpdate.
        return JsonUtil.parseBean(response, new JsonUtil.JsonParser() {
            @Override
            public Object parse(JSONObject jsonObject) throws JSONException {
                return AppInfo.parseBrief(jsonObject);
            }
        });
    }
}
