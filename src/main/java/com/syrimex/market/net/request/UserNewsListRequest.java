/*
 * Requests a user's news articles under "news.article.list.byuserid", sending a source code along
 * with the user name, and parses each list element into a NewsArticle.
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

public class UserNewsListRequest extends SelroVanListRequest {

    /**
     * Starts at 0, and the constructor sets it to 3 only when AppInitializer.isOfficialPackage
     * returns false. A build that is the official package therefore sends 0, and any other build
     * sends 3.
     */
    @SerializedName("source")
    private int source = 0;

    @SerializedName("userName")
    private String userName;

    public UserNewsListRequest(Context context, String userName, ResponseListener responseListener) {
        super(context, "news.article.list.byuserid", responseListener);
        this.userName = userName;
        if (!AppInitializer.isOfficialPackage(context)) {
            this.source = 3;
        }
    }

    @Override
    public final Object parseResponse(String responseString) throws JSONException {
        // Each element of the reply list is built by NewsArticle.fromJson, and the AppListResponse
        // from parseListFromString is returned as is.
        return AppListResponse.parseListFromString(responseString, new JsonUtil.JsonParser() {
            @Override
            public final Object parse(JSONObject jsonObject) throws JSONException {
                return NewsArticle.fromJson(jsonObject);
            }
        });
    }
}
