/*
 * Fetches the favorites list from "favorites.list" for the account whose ticket AccountManager
 * holds. parseResponse parses each list entry with AppInfo.parseMsg. Then, using the application's
 * PackageManager, it fills each entry's rating field from PackageUtil.isPackageExists for the
 * package name kept in that entry's category field.
 */
package com.syrimex.market.net.request;

import android.content.Context;
import android.content.pm.PackageManager;

import com.google.gson.annotations.SerializedName;
import com.syrimex.market.feature.account.AccountManager;
import com.syrimex.market.model.AppInfo;
import com.syrimex.market.net.SelroVanListRequest;
import com.syrimex.market.net.ResponseListener;
import com.syrimex.market.net.response.AppListResponse;
import com.syrimex.market.util.JsonUtil;
import com.syrimex.market.util.PackageUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class CollectAppListRequest extends SelroVanListRequest {
	@SerializedName("ticket")
	private String ticket;

	public CollectAppListRequest(Context context,
			ResponseListener<AppListResponse<AppInfo>> callback) {
		super(context, "favorites.list", callback);
		// The ticket is read once here, so a later login or logout does not change a request that
		// has already been built.
		ticket = AccountManager.getTicket(context);
	}

	@Override
	public final Object parseResponse(String responseString)
			throws JSONException {
		AppListResponse<AppInfo> collect = AppListResponse.parseArray(
				responseString, new JsonUtil.JsonParser() {
					@Override
					public Object parse(JSONObject jsonObject)
							throws JSONException {
						return AppInfo.parseMsg(jsonObject);
					}
				});
		// A null response, a null list or an empty list skips the package lookup and is returned
		// unchanged.
		if (collect != null && collect.list != null && !collect.list.isEmpty()) {
			final PackageManager pm = appContext.getPackageManager();
			for (AppInfo appInfo : collect.list) {
				// The category field is passed as the package name, matching how CollectAppRequest
				// sends category under the "packageName" key.
				appInfo.rating = PackageUtil.isPackageExists(pm, appInfo.category);
			}
		}
		return collect;
	}
}
