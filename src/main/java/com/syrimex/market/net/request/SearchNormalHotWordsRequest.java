/*
 * Requests the hot search word list from "app.hotSearchWords" and maps each entry of the reply's
 * "list" array to a SearchHotItem of type 0. The start, size, forCache and version fields are
 * public, so callers can change them before sending. Empty reply text yields null rather than an
 * empty list.
 */
package com.syrimex.market.net.request;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.syrimex.market.model.SearchHotItem;
import com.syrimex.market.net.SelroVanRequest;
import com.syrimex.market.net.NullSafeJsonObject;
import com.syrimex.market.util.JsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchNormalHotWordsRequest extends SelroVanRequest {
	@SerializedName("start")
	public int start = 0;

	@SerializedName("size")
	public int size = 32;

	@SerializedName("forCache")
	public boolean forCache = false;

	@SerializedName("version")
	public int version = 1;

	public SearchNormalHotWordsRequest(Context context) {
		super(context, "app.hotSearchWords", null);
	}

	@SuppressWarnings("unchecked")
	@Override
	public final Object parseResponse(String content) throws JSONException {
		// The empty check comes before any JSON is built, so blank content never reaches the
		// parser.
		if(JsonUtil.isEmptyJson(content)) {
			return null;
		}
		List<SearchHotItem> list = new ArrayList<SearchHotItem>();
		JSONObject json = new NullSafeJsonObject(content);
		JSONArray dataJsons = json.optJSONArray("list");
		int count = dataJsons.length();
		for (int i = 0; i < count; ++i) {
			JSONObject js = dataJsons.getJSONObject(i);
			SearchHotItem item = new SearchHotItem();
			// The opt getters fill missing keys with 0, "" or false. For example, an entry with
			// only searchText still becomes an item with rank 0 and id 0.
			item.index = js.optInt("rank");
			item.keyword = js.optString("searchText");
			item.searchCount = js.optInt("searchCount");
			item.targetId = js.optInt("id");
			item.catid = js.optInt("catid");
			item.lastRankChange = js.optInt("lastRankChange");
			item.inPreviousList = js.optBoolean("inPreviousList");
			// Type 0 is set here, while SearchNormalAppListRequest sets type 1 on its app items.
			item.type = 0;
			list.add(item);
		}
		return list;
	}
}
