/*
 * Requests the articles tied to one app package through "article.list.app" and parses each entry
 * into a NewsArticle. The package name is sent under "packagename", and source follows the same
 * rule as the other article lists: 0 for the official package, 3 otherwise.
 */
package com.syrimex.market.net.request;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.syrimex.market.AppInitializer;
import com.syrimex.market.model.NewsArticle;
import com.syrimex.market.net.SelroVanListRequest;
import com.syrimex.market.net.ResponseListener;
import com.syrimex.market.net.response.AppListResponse;
import com.syrimex.market.util.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class NewsMentionedRequest extends SelroVanListRequest {
    @SerializedName("source")
    private int source = 0;
    /**
     * Serialized under the all-lowercase key "packagename", which differs from the field name.
     */
    @SerializedName("packagename")
    private String packageName;

    public NewsMentionedRequest(Context context, String packageName, ResponseListener responseListener) {
        super(context, "article.list.app", responseListener);
        this.packageName = packageName;
        // The check uses the caller's context, so the value depends on which package that context
        // belongs to.
        if (!AppInitializer.isOfficialPackage(context))
            this.source = 3;
    }

    @Override
    public final Object parseResponse(String response) throws JSONException {
        return AppListResponse.parseList(response, new JsonUtil.JsonParser() {
            @Override
            public final Object parse(JSONObject json) throws JSONException {
                return NewsArticle.fromJson(json);
            }
        });
    }
}
