/*
 * Sends a plain app search to "app.list.search" with the query, a page of 20 starting at
 * startIndex, transable set to true, and a filter object. The reply is parsed with
 * SearchResponse.parse. The filter always lists the markets "market" and "spider".
 */
package com.syrimex.market.net.request;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.syrimex.market.net.SelroVanRequest;
import com.syrimex.market.net.NullSafeJsonArray;
import com.syrimex.market.net.NullSafeJsonObject;
import com.syrimex.market.net.ResponseListener;
import com.syrimex.market.net.response.SearchResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchRequest extends SelroVanRequest {
    @SerializedName("query")
    private String query;
    @SerializedName("indexStart")
    public int startIndex = 0;
    @SerializedName("size")
    private int size = 20;
    @SerializedName("transable")
    private boolean transable;
    @SerializedName("filter")
    private JSONObject filter;

    public SearchRequest(Context context, String query, ResponseListener listener) {
        super(context, "app.list.search", listener);
        this.query = query;
        this.transable = true;
        try {
            filter = new NullSafeJsonObject();
            JSONArray marketArray = new NullSafeJsonArray();
            marketArray.put("market");
            marketArray.put("spider");
            filter.putOpt("markets", marketArray);
            // Nothing is put into this array here, so the length check is false and no
            // "categories" key is written.
            JSONArray categoryArray = new NullSafeJsonArray();
            if (categoryArray.length() > 0) {
                filter.put("categories", categoryArray);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public final Object parseResponse(String content) throws JSONException {
        return SearchResponse.parse(content);
    }


}
