/*
 * Loads one page of four apps for a show place, optionally shuffled through the "random"
 * parameter. Each app becomes a SearchHotItem of type 1 wrapping its AppInfo. The paging fields
 * indexStart and size are inherited from ShowListRequest.
 */
package com.syrimex.market.net.request;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.syrimex.market.model.AppInfo;
import com.syrimex.market.model.SearchHotItem;
import com.syrimex.market.net.NullSafeJsonObject;
import com.syrimex.market.net.Param;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchNormalAppListRequest extends ShowListRequest{
	@SerializedName("random")
	@Param
	private boolean random = false;
	
	public SearchNormalAppListRequest(Context context, int start, boolean random, String showPlace) {
		// The show place, the 1 and the null listener are passed straight to ShowListRequest, and
		// the page size is then fixed at 4.
		super(context, showPlace, 1, null);
		this.indexStart = start;
		this.size = 4;
		this.random = random;
	}

	@SuppressWarnings("unchecked")
	@Override
	public final Object parseResponse(String content) throws JSONException {
		List<SearchHotItem> list = new ArrayList<SearchHotItem>();
		JSONObject json = new NullSafeJsonObject(content);
		JSONArray dataJsons = json.optJSONArray("list");

		// This loop is all or nothing. For example, with four entries where the third has no
		// package name, the loop stops there and returns null rather than the two items already
		// built.
		for (int i = 0, size = dataJsons.length(); i < size; ++i) {
			AppInfo info = AppInfo.parseBrief(dataJsons
					.getJSONObject(i));
			if (info != null && !TextUtils.isEmpty(info.packageName)) {
				SearchHotItem item = new SearchHotItem();
				item.type = 1;
				item.app = info;
				list.add(item);
			} else {
				list = null;
				break;
			}
		}
		return list;
	}

}
