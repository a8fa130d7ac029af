/*
 * Requests an app's past versions by method "app.pastdetails", naming the app by both id and
 * package name. The reply is parsed as an AppListResponse whose items are built with
 * AppInfo.parseUpdate.
 */
package com.syrimex.market.net.request;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.syrimex.market.model.AppInfo;
import com.syrimex.market.net.SelroVanListRequest;
import com.syrimex.market.net.ResponseListener;
import com.syrimex.market.net.response.AppListResponse;
import com.syrimex.market.util.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class AppHistoryVersionListRequest extends SelroVanListRequest {
    @SerializedName("id")
    private int appId;
    @SerializedName("packagename")
    private String packageName;

    public AppHistoryVersionListRequest(Context context, int appId,
            String packageName, ResponseListener l) {
        // Both identifiers are stored as given and neither is checked, so a 0 id or a null name is
        // kept as is.
        super(context, "app.pastdetails", l);
        this.appId = appId;
        this.packageName = packageName;
    }

    @Override
    public final Object parseResponse(String response) throws JSONException {
        // The anonymous parser returns Object, so the item type depends only on parseUpdate.
        return AppListResponse.parse(response, new JsonUtil.JsonParser() {
            @Override
            public Object parse(JSONObject jsonObject) throws JSONException {
                // Items are parsed with AppInfo.parseUpdate, not with the parseBrief that the
                // detail requests use.
                return AppInfo.parseUpdate(jsonObject);
            }
        });
    }
}
