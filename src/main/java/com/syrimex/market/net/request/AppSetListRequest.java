/*
 * Fetches one of three app set lists from the "appset" endpoint and parses the data object of the
 * reply into AppSet entries. The list is chosen once, in the constructor, by turning a numeric
 * appType into a subType string. parseResponse does not depend on which list was asked for.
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
 * 应用集列表（推荐，最新，排行）
 */
public class AppSetListRequest extends SelroVanListRequest<AppListResponse<AppSet>> {

    @SerializedName("subType")
    private String subType;

    /**
     * appType 1 selects set.list.recommend, 2 selects set.list.news and 3 selects set.list.top, so
     * subType is always set before the request is sent.
     */
    public AppSetListRequest(Context context, int appType, ResponseListener<AppListResponse<AppSet>> listener) {
        super(context, "appset", listener);
        switch (appType) {
            case 1:
                subType = "set.list.recommend";
                break;
            case 2:
                subType = "set.list.news";
                break;
            case 3:
                subType = "set.list.top";
                break;
            // Any other value, for example 0 or 4, gets the recommend list, the same as 1.
            default:
                subType = "set.list.recommend";
                break;
        }
    }

    @Override
    public final AppListResponse<AppSet> parseResponse(String responseString) throws JSONException {
        // .data returns the AppListResponse from inside the BaseResponse; each element of its list
        // is built by AppSet.parse.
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
