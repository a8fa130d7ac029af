/*
 * Requests one feature's item list and parses each entry as a ShowItem with fromJson4. When
 * filters is non-empty, an item is kept only if at least one filter accepts it; for any other item
 * the parser returns null.
 */
package com.syrimex.market.net.request;

import android.content.Context;

import com.syrimex.market.model.ShowItem;
import com.syrimex.market.net.Ignored;
import com.syrimex.market.net.ResponseListener;
import com.syrimex.market.net.response.AppListResponse;
import com.syrimex.market.util.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 专题应用列表请求
 */
public class FeatureShowItemListRequest extends ShowListRequest {
    @Ignored
    public ShowItem.Filter[] filters;

    public FeatureShowItemListRequest(Context context, int featureId, ResponseListener<AppListResponse<ShowItem>> listener) {
        super(context, "feature", featureId, listener);
    }

    @Override
    public final Object parseResponse(String responseString) throws JSONException {
        return AppListResponse.parseList(responseString, new JsonUtil.JsonParser() {
            @Override
            public Object parse(JSONObject jsonObject) throws JSONException {
                ShowItem showItem = ShowItem.fromJson4(jsonObject);
                if (filters != null && filters.length > 0) {
                    // The filters are OR-ed, and the first filter that accepts ends the loop. For
                    // example, with two filters where only the second accepts, match turns true on
                    // the second pass.
                    boolean match = false;
                    for (ShowItem.Filter filter : filters) {
                        if (filter.accept(showItem)) {
                            match = true;
                            break;
                        }
                    }
                    if (!match) {
                        // A rejected item is handed back to parseList as null rather than being
                        // dropped here.
                        showItem = null;
                    }
                }
                return showItem;
            }
        });
    }
}
