/*
 * Requests the activities an app takes part in, by method "comment.activity.list.byapp", with the
 * app named by packageName. The reply is parsed as the general activity list is:
 * AppListResponse.parse with a JsonParser that turns each object into a Topic.
 */
package com.syrimex.market.net.request;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.syrimex.market.model.Topic;
import com.syrimex.market.net.SelroVanListRequest;
import com.syrimex.market.net.ResponseListener;
import com.syrimex.market.net.response.AppListResponse;
import com.syrimex.market.util.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * app 所参与的活动请求接口
 *
 */
public class AppActListRequest extends SelroVanListRequest {
	@SerializedName("packagename")
	private String packageName;

	/**
	 * Takes a raw ResponseListener, so the listener's response type is not checked here.
	 */
	public AppActListRequest(Context context, String packageName,
			ResponseListener responseListener) {
		super(context, "comment.activity.list.byapp", responseListener);
		this.packageName = packageName;
	}

	@Override
	public final Object parseResponse(String response) throws JSONException {
		return AppListResponse.parse(response, new JsonUtil.JsonParser() {
			@Override
			public Object parse(JSONObject jsonObject) throws JSONException {
				return Topic.parseJson(jsonObject);
			}
		});
	}
}
