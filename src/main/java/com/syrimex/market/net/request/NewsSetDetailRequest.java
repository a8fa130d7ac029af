/*
 * Loads the detail of one article category for a ticket through "article.category.detail" and
 * turns the "category" object of the reply into a NewsSet.
 */
package com.syrimex.market.net.request;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.syrimex.market.model.NewsSet;
import com.syrimex.market.net.SelroVanRequest;
import com.syrimex.market.net.NullSafeJsonObject;

import org.json.JSONException;

public class NewsSetDetailRequest extends SelroVanRequest {
    @SerializedName("ticket")
    private String ticket;
    @SerializedName("category_id")
    private int categoryId;

    public NewsSetDetailRequest(Context context, String ticket, int categoryId) {
        // The listener is always null here, because the constructor takes no listener parameter.
        super(context, "article.category.detail", null);
        this.ticket = ticket;
        this.categoryId = categoryId;
    }

    @Override
    public final Object parseResponse(String response) throws JSONException {
        // The body is wrapped in NullSafeJsonObject and only its "category" object reaches
        // NewsSet.parse; other top-level keys are ignored.
        return NewsSet.parse(new NullSafeJsonObject(response).optJSONObject("category"));
    }
}
