/*
 * Lists the articles in one category through "article.list.bycategoryId" and parses each into a
 * NewsArticle. Unlike the ticket-based article lists, it sends no ticket, only the category id and
 * the source value.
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

public class NewsSetNewListRequest extends SelroVanListRequest {
    @SerializedName("source")
    private int source = 0;
    @SerializedName("category_id")
    private int categoryId;

    public NewsSetNewListRequest(Context context, int categoryId, ResponseListener<AppListResponse<NewsArticle>> responseListener) {
        super(context, "article.list.bycategoryId", responseListener);
        this.categoryId = categoryId;
        // source starts at 0 and becomes 3 only when the context is not the official package.
        if (!AppInitializer.isOfficialPackage(context))
            this.source = 3;
    }

    @Override
    public final Object parseResponse(String response) throws JSONException {
        // The listener is typed as an AppListResponse of NewsArticle, which matches what parseList
        // builds from this parser.
        return AppListResponse.parseList(response, new JsonUtil.JsonParser() {
            @Override
            public final Object parse(JSONObject json) throws JSONException {
                return NewsArticle.fromJson(json);
            }
        });
    }
}
