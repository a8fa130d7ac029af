/*
 * Sends a category id as "category.condition" with no listener and returns the raw reply string,
 * leaving any JSON decoding to the caller.
 */
package com.syrimex.market.net.request;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.syrimex.market.net.SelroVanRequest;

import org.json.JSONException;

/**
 * 分类应用搜索条件请求
 */
public class FilterConditionRequest extends SelroVanRequest {
    @SerializedName("categoryId")
    private int categoryId;

    public FilterConditionRequest(Context context, int categoryId) {
        super(context, "category.condition", null);
        this.categoryId = categoryId;
    }

    @Override
    public final Object parseResponse(String responseString) throws JSONException {
        // The body is returned as is, so no parsing, and no JSONException, happens here.
        return responseString;
    }
}
