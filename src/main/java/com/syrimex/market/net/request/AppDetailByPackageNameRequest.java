/*
 * Fetches one app's detail by package name through method "app.detailInfo", parsing the reply with
 * JsonUtil.parseBean and AppInfo.parseBrief, as the id-based request does.
 */
package com.syrimex.market.net.request;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.syrimex.market.model.AppInfo;
import com.syrimex.market.net.SelroVanRequest;
import com.syrimex.market.net.ResponseListener;
import com.syrimex.market.util.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class AppDetailByPackageNameRequest extends SelroVanRequest {

	/**
	 * Protected rather than private, so subclasses can read or change the package name.
	 */
	@SerializedName("packagename")
	protected String packageName;

	public AppDetailByPackageNameRequest(Context context,
			String packageName, ResponseListener responseListener) {
		super(context, "app.detailInfo", responseListener);
		this.packageName = packageName;
	}

	@Override
	public final Object parseResponse(String response) throws JSONException {
		return JsonUtil.parseBean(response, new JsonUtil.JsonParser() {
			@Override
			public Object parse(JSONObject jsonObject) throws JSONException {
				return AppInfo.parseBrief(jsonObject);
			}
		});
	}

}
