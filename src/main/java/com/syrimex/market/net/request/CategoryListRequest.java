/*
 * Fetches the category tags of one categoryType from "category.tag" and parses the top-level JSON
 * array into a list of Category with Category.fromJson.
 */
package com.syrimex.market.net.request;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.syrimex.market.model.Category;
import com.syrimex.market.net.SelroVanRequest;
import com.syrimex.market.net.ResponseListener;
import com.syrimex.market.util.JsonUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CategoryListRequest extends SelroVanRequest<List<Category>> {
    @SerializedName("categoryType")
    private String categoryType;

    public CategoryListRequest(Context context, String categoryType, ResponseListener<List<Category>> listener) {
        super(context, "category.tag", listener);
        this.categoryType = categoryType;
    }

    @Override
    public final List<Category> parseResponse(String responseString) throws JSONException {

        // The response string itself is read as an array, with no BaseResponse or AppListResponse
        // wrapper, and the result is whatever JsonUtil.parseArray returns.
        return JsonUtil.parseArray(responseString, new JsonUtil.JsonParser<Category>() {
            @Override
            public Category parse(JSONObject jsonObject) throws JSONException {
                return Category.fromJson(jsonObject);
            }
        });
    }
}
