/*
 * Lists the apps that match a set of tag ids, in a given order, through "category.tag.list". The
 * int array is copied into a JSON array and the reply is parsed into brief AppInfo entries.
 */
package com.syrimex.market.net.request;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.syrimex.market.model.AppInfo;
import com.syrimex.market.net.SelroVanListRequest;
import com.syrimex.market.net.NullSafeJsonArray;
import com.syrimex.market.net.ResponseListener;
import com.syrimex.market.net.response.AppListResponse;
import com.syrimex.market.util.JsonUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 按标签搜索应用
 */
public class CategoryAppListRequest extends SelroVanListRequest<AppListResponse<AppInfo>> {

    /**
     * Null when the caller passes null; an empty int[] gives an empty array instead.
     */
    @SerializedName("tagIds")
    private JSONArray tagIds;
    @SerializedName("order")
    private String order;

    public CategoryAppListRequest(Context context, int[] tagIds, String order, ResponseListener<AppListResponse<AppInfo>> listener) {
        super(context, "category.tag.list", listener);
        if (tagIds != null) {
            this.tagIds = new NullSafeJsonArray();
            // Ids are added in input order with duplicates kept, for example {3, 3, 5} becomes
            // [3,3,5].
            for (int id : tagIds) {
                this.tagIds.put(id);
            }
        }
        // order is sent unchanged, with no default when it is null.
        this.order = order;
    }

    @Override
    public final AppListResponse<AppInfo> parseResponse(String responseString) throws JSONException {
        // The list is parsed from the raw response string. Each element is built with
        // AppInfo.parseBrief.
        return AppListResponse.parseList(responseString, new JsonUtil.JsonParser<AppInfo>() {
            @Override
            public AppInfo parse(JSONObject jsonObject) throws JSONException {
                return AppInfo.parseBrief(jsonObject);
            }
        });
    }
}
