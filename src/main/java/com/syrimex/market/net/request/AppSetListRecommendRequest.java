/*
 * Requests a list of app sets from the "appset" endpoint. The caller's appType string is sent as
 * subType and a package name is sent as "packageName". The data object of the reply is parsed into
 * AppSet entries.
 */
package com.syrimex.market.net.request;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.syrimex.market.model.AppSet;
import com.syrimex.market.net.SelroVanListRequest;
import com.syrimex.market.net.response.AppListResponse;
import com.syrimex.market.net.response.BaseResponse;
import com.syrimex.market.util.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 应用集列表
 */
public class AppSetListRecommendRequest extends SelroVanListRequest<AppListResponse<AppSet>> {

    @SerializedName("subType")
    private String subType;
    @SerializedName("packageName")
    private String packageName;
    /**
     * appType is sent unchanged as the subType string, with no mapping or default, and null is
     * passed to super as the listener.
     */
    public AppSetListRecommendRequest(Context context, String appType, String packageName) {
        super(context, "appset", null);
        subType = appType;
        this.packageName = packageName;
    }

    @Override
    public final AppListResponse<AppSet> parseResponse(String responseString) throws JSONException {
        // .data strips the outer BaseResponse, so the list response itself is returned; each
        // element goes through AppSet.parse.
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
