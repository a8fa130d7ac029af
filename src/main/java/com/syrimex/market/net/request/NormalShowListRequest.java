/*
 * Fetches a show list through ShowListRequest, optionally narrowed to a parent id, and parses each
 * entry into a ShowItem with ShowItem.fromJson4. An optional array of filters, which is not
 * uploaded, decides for each item whether the parser returns that item or null.
 */
package com.syrimex.market.net.request;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.syrimex.market.model.ShowItem;
import com.syrimex.market.net.Ignored;
import com.syrimex.market.net.Param;
import com.syrimex.market.net.ResponseListener;
import com.syrimex.market.net.response.AppListResponse;
import com.syrimex.market.util.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class NormalShowListRequest extends ShowListRequest {
    // 用于进行数据过滤
    @Ignored
    public ShowItem.Filter[] filters;
    @SerializedName("parentId")
    @Param
    private int parentId;

    public NormalShowListRequest(Context context, String showPlace, int distinctId, ResponseListener responseListener) {
        super(context, showPlace, distinctId, responseListener);
    }

    /**
     * Besides storing the parent id, this switches apiType to "showlist.find", so calling it
     * changes which API the request targets. It returns this so the call can be chained.
     */
    public final NormalShowListRequest setParentId(int parentId) {
        this.parentId = parentId;
        this.apiType = "showlist.find";
        return this;
    }

    // 解析时按 filters 过滤结果
    @Override
    public final Object parseResponse(String response) throws JSONException {
        return AppListResponse.parseList(response, new JsonUtil.JsonParser() {
            @Override
            public final Object parse(JSONObject json) throws JSONException {
                ShowItem showItem = ShowItem.fromJson4(json);
                // The filters combine with OR. With filters A and B, an item accepted by B alone
                // is kept, and an item rejected by both gives null. A null or empty array keeps
                // every item.
                if (filters != null && filters.length > 0) {
                    boolean filtered = false;
                    for (ShowItem.Filter filter : filters) {
                        if (filter.accept(showItem)) {
                            filtered = true;
                            break;
                        }
                    }
                    return filtered ? showItem : null;
                } else {
                    return showItem;
                }
            }
        });
    }
}
