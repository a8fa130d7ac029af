/*
 * Turns a JSON string into a small app reference: icon URL, numeric id, name and package name.
 * GiftMessage uses it for its appInfo field. When JsonUtil.isEmptyJson flags the input, the result
 * is null rather than an object with default fields, so callers must check for null.
 */
package com.syrimex.market.model;

import com.syrimex.market.net.NullSafeJsonObject;
import com.syrimex.market.util.JsonUtil;

import java.io.Serializable;

import org.json.JSONException;

public final class AppSummary implements Serializable {
    private static final long serialVersionUID = 5420849596433690235L;

    public String iconUrl;
    public long id;
    public String name;
    public String packageName;

    public static AppSummary parseJson(String jsonString) throws JSONException {
        if (JsonUtil.isEmptyJson(jsonString)) {
            return null;
        }
        NullSafeJsonObject jsonObject = new NullSafeJsonObject(jsonString);
        AppSummary appSummary = new AppSummary();
        appSummary.iconUrl = jsonObject.optString("iconUrl");
        appSummary.id = jsonObject.optLong("id");
        appSummary.name = jsonObject.optString("name");
        appSummary.packageName = jsonObject.optString("packageName");
        return appSummary;
    }
}
