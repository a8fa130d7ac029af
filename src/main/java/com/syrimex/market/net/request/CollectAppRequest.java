/*
 * Adds one or more apps to the favorites through "favorites.add". Both constructors end in
 * fillPackages, which turns each AppInfo into one JSON object in packages. The single-app form
 * wraps its argument in a one-item list first. The reply is turned into a BaseResponse through
 * parseStatus.
 */
package com.syrimex.market.net.request;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.syrimex.market.model.AppInfo;
import com.syrimex.market.net.SelroVanRequest;
import com.syrimex.market.net.NullSafeJsonArray;
import com.syrimex.market.net.NullSafeJsonObject;
import com.syrimex.market.net.ResponseListener;
import com.syrimex.market.net.response.BaseResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CollectAppRequest extends SelroVanRequest {
	@SerializedName("ticket")
	private String ticket;
	@SerializedName("packages")
	private JSONArray packages;

	public CollectAppRequest(Context context, String ticket,
			List<AppInfo> appInfos, ResponseListener<BaseResponse> callback) {
		super(context, "favorites.add", callback);
		this.ticket = ticket;
		fillPackages(appInfos);
	}

	public CollectAppRequest(Context context, String ticket,
			AppInfo appInfo, ResponseListener<BaseResponse> callback) {
		super(context, "favorites.add", callback);
		this.ticket = ticket;
		// appInfo must not be null, because Collections.addAll adds it as given and fillPackages
		// then reads its fields.
		List<AppInfo> appInfos = new ArrayList<AppInfo>(1);
		Collections.addAll(appInfos, appInfo);
		fillPackages(appInfos);
	}

	private void fillPackages(List<AppInfo> appInfos) {
		// A null or empty list leaves packages null rather than an empty array.
		if (appInfos != null && appInfos.size() > 0) {
			packages = new NullSafeJsonArray();
			try {
				// One timestamp, in milliseconds and held as a string, is taken before the loop,
				// so every entry in a batch carries the same time.
				String time = String.valueOf(System.currentTimeMillis());
				for (AppInfo appInfo : appInfos) {
					JSONObject jsonObject = new NullSafeJsonObject();
					// Each entry maps category to "packageName", categoryId to "versionCode" and
					// updateMsgText to "msg".
					jsonObject.put("packageName", appInfo.category);
					jsonObject.put("versionCode", appInfo.categoryId);
					jsonObject.put("time", time);
					jsonObject.put("msg", appInfo.updateMsgText);
					packages.put(jsonObject);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public final Object parseResponse(String response) throws JSONException {
		return BaseResponse.parseStatus(response);
	}
}
