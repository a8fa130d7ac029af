/*
 * Fetches the app list of one category from "app.list.category". It sends the category id and a
 * sort value, and parses the reply into brief AppInfo entries.
 */
package com.syrimex.market.net.request;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.syrimex.market.model.AppInfo;
import com.syrimex.market.net.SelroVanListRequest;
import com.syrimex.market.net.ResponseListener;
import com.syrimex.market.net.response.AppListResponse;
import com.syrimex.market.util.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

//分类详情

public class CategoryBookListRequest extends SelroVanListRequest<AppListResponse<AppInfo>> {
    @SerializedName("id")
    private int categoryId;

    /**
     * Always "default", because this class has no constructor argument or setter that changes it.
     */
    @SerializedName("sort")
    private String sort = "default";

    /**
     * The categoryId is sent under the key "id", not "categoryId".
     */
    public CategoryBookListRequest(Context context, int categoryId, ResponseListener<AppListResponse<AppInfo>> listener) {
        super(context, "app.list.category", listener);
        this.categoryId = categoryId;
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
