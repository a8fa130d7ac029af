/*
 * Requests "category.banner" for one categoryId and returns the raw response string without
 * parsing it; no listener is passed to super.
 */
package com.syrimex.market.net.request;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.syrimex.market.net.SelroVanRequest;

import org.json.JSONException;

public class CategoryBannerRequest extends SelroVanRequest<String> {
    @SerializedName("categoryId")
    private int categoryId;
    public CategoryBannerRequest(Context context, int categoryId) {
        super(context, "category.banner", null);
        this.categoryId = categoryId;
    }

    @Override
    public final String parseResponse(String responseString) throws JSONException {

        // Nothing is parsed here, so callers must read the JSON text themselves.
        return responseString;
    }
}
