/*
 * Requests the activity list by method "comment.activity.list" with no extra fields. parseResponse
 * passes AppListResponse.parse a JsonParser that turns one JSON object into a Topic through
 * Topic.parseJson, and returns the resulting list response.
 */
package com.syrimex.market.net.request;

import android.content.Context;

import com.syrimex.market.model.Topic;
import com.syrimex.market.net.SelroVanListRequest;
import com.syrimex.market.net.ResponseListener;
import com.syrimex.market.net.response.AppListResponse;
import com.syrimex.market.util.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 活动列表请求接口
 *
 */

public class ActListRequest extends SelroVanListRequest {

	public ActListRequest(Context context, ResponseListener<AppListResponse<Topic>> responseListener) {
		super(context, "comment.activity.list", responseListener);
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
