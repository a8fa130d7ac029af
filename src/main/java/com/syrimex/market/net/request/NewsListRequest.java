/*
 * Requests the article list "article.list" for a ticket and parses each entry into a NewsArticle.
 * The "source" parameter is 0 when the context belongs to the official package and 3 otherwise,
 * decided once in the constructor through AppInitializer.isOfficialPackage.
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

public class NewsListRequest extends SelroVanListRequest {
    @SerializedName("source")
    private int source = 0;
    @SerializedName("ticket")
    private String ticket;

    public NewsListRequest(Context context, String ticket, ResponseListener responseListener) {
        super(context, "article.list", responseListener);
        this.ticket = ticket;
        // Only a context outside the official package changes source; otherwise it keeps its
        // initializer value of 0.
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
