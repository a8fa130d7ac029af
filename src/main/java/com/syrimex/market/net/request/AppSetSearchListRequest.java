/*
 * Searches app sets by text: the request to "appset" carries subType set.list.search and the
 * caller's query. The data object of the reply is parsed into a list of AppSet.
 */
package com.syrimex.market.net.request;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.syrimex.market.model.AppSet;
import com.syrimex.market.net.SelroVanListRequest;
import com.syrimex.market.net.ResponseListener;
import com.syrimex.market.net.response.AppListResponse;
import com.syrimex.market.net.response.BaseResponse;
import com.syrimex.market.util.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索应用集列表
 */
public class AppSetSearchListRequest extends SelroVanListRequest<AppListResponse<AppSet>> {
    @SerializedName("subType")
    private String subType = "set.list.search";
    @SerializedName("query")
    private String query;
    /**
     * The query is stored as given; this class does not check it for null or empty text.
     */
    public AppSetSearchListRequest(Context context, String query, ResponseListener listener) {
        super(context, "appset", listener);
        this.query = query;
    }

    @Override
    public final AppListResponse<AppSet> parseResponse(String responseString) throws JSONException {
        // Unwraps the data object, parses its list with AppSet.parse and returns only the
        // AppListResponse, via .data.
        return BaseResponse.parseObject(responseString, new BaseResponse.ObjectParser<AppListResponse<AppSet>>() {
            @Override
            public AppListResponse<AppSet> parse(JSONObject dataJsonObject) throws JSONException {
                return AppListResponse.parseList(dataJsonObject, new JsonUtil.JsonParser<AppSet>() {
                    @Override
                    public AppSet parse(JSONObject jsonObject) throws JSONException {
                        return AppSet.parse(jsonObject);
                    }
                });
            }
        }).data;
    }
}
