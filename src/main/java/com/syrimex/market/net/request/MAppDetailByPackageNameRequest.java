/*
 * Fetches one app's details by package name as "app.detail.download" and parses the reply object
 * with AppInfo.parseBrief.
 */
package com.syrimex.market.net.request;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.syrimex.market.model.AppInfo;
import com.syrimex.market.net.SelroVanRequest;
import com.syrimex.market.net.NullSafeJsonObject;
import com.syrimex.market.net.ResponseListener;

import org.json.JSONException;

public class MAppDetailByPackageNameRequest extends SelroVanRequest {
    @SerializedName("packagename")
    protected String packageName;

    /**
     * Whatever is passed as appId is stored as the package name and sent under the key
     * "packagename".
     */
    public MAppDetailByPackageNameRequest(Context context, String appId, ResponseListener listener) {
        super(context, "app.detail.download", listener);
        this.packageName = appId;
    }

    @Override
    public final Object parseResponse(String responseString) throws JSONException {
        // Parsed with parseBrief, so the result is a full AppInfo.
        return AppInfo.parseBrief(new NullSafeJsonObject(responseString));
    }
}
