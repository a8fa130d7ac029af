/*
 * Asks the "category.tag.find" endpoint for one category by id and turns the reply into a
 * Category. The constructor stores the id in a field named for Gson by @SerializedName, and
 * parseResponse wraps the raw text in a NullSafeJsonObject before handing it to Category.fromJson.
 */
package com.syrimex.market.net.request;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.syrimex.market.model.Category;
import com.syrimex.market.net.SelroVanRequest;
import com.syrimex.market.net.NullSafeJsonObject;
import com.syrimex.market.net.ResponseListener;

import org.json.JSONException;

public class CategoryRequest extends SelroVanRequest {
	@SerializedName("categoryId")
	private int categoryId;

	public CategoryRequest(Context context, int categoryId, ResponseListener<Category> callback) {
		super(context, "category.tag.find", callback);
		this.categoryId = categoryId;
	}

	@Override
	public final Object parseResponse(String response) throws JSONException {
		return Category.fromJson(new NullSafeJsonObject(response));
	}
}
