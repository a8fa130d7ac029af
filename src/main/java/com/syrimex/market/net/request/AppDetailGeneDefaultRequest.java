/*
 * Requests recommended apps for a package name and a set of tag ids by method
 * "tag.app.list.recommend". parseResponse builds an AppListResponse of AppInfo items with
 * parseBrief. It then removes each item whose category PackageUtil.isPackageInstalled reports as
 * installed, so the list returned can be shorter than the one received, or empty.
 */
package com.syrimex.market.net.request;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.syrimex.market.model.AppInfo;
import com.syrimex.market.net.SelroVanListRequest;
import com.syrimex.market.net.ResponseListener;
import com.syrimex.market.net.response.AppListResponse;
import com.syrimex.market.util.JsonUtil;
import com.syrimex.market.util.PackageUtil;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通过tag获取app信息列表
 */
public class AppDetailGeneDefaultRequest extends SelroVanListRequest {

	@SerializedName("tagIds")
	private JSONArray tagIds;
	@SerializedName("packageName")
	private String packageName;

	public AppDetailGeneDefaultRequest(Context context, String packageName,
			JSONArray tagIds, ResponseListener<AppListResponse<AppInfo>> responseListener) {
		super(context, "tag.app.list.recommend", responseListener);
		this.packageName = packageName;
		this.tagIds = tagIds;
	}

	@Override
	public final Object parseResponse(String response) throws JSONException {
		AppListResponse<AppInfo> appListInfo = AppListResponse.parse(response,
				new JsonUtil.JsonParser() {
					@Override
					public Object parse(JSONObject jsonObject)
							throws JSONException {
						return AppInfo.parseBrief(jsonObject);
					}
				});

		// Skips filtering when there is no response, no item list or no items.
		if(appListInfo != null && appListInfo.items != null && appListInfo.items.size() > 0) {
			// Removal goes through the iterator because removing from the list inside a for-each
			// loop throws ConcurrentModificationException on the usual list types.
			Iterator<AppInfo> iterator = appListInfo.items.iterator();

			while (iterator.hasNext()) {
				AppInfo appInfo = iterator.next();
				if (PackageUtil.isPackageInstalled(appContext, appInfo.category)) {
					iterator.remove();
				}
			}
		}
		return appListInfo;
	}
}
