/*
 * Asks a patch server for incremental update files. Instead of a method name and annotated fields,
 * it sets the URL itself, overrides collectParams to send a single "paras" pair, and parses the
 * reply with PatchListResponse.fromJson.
 */
package com.syrimex.market.net.request;

import android.content.Context;

import com.syrimex.market.download.increment.PatchListResponse;
import com.syrimex.market.net.SelroVanRequest;
import com.syrimex.market.net.ResponseListener;
import com.syrimex.market.net.http.NameValuePair;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;

/**
 * 差量包更新接口
 */
public class AppIUCheckRequest extends SelroVanRequest {

	private String params;

	public AppIUCheckRequest(Context context, String params,
			ResponseListener responseListener) {
		super(context, null, responseListener);
		// Assigned after super, so it overwrites whatever url the base constructor left.
		url = "http://patch.market.example/icu/patchfiles.json";
		this.params = params;
	}

	@Override
	public final List<NameValuePair> collectParams() {
		List<NameValuePair> list = new LinkedList<NameValuePair>();
		list.add(new NameValuePair("paras", params));
		return list;
	}

	@Override
	public final Object parseResponse(String response) throws JSONException {
		return PatchListResponse.fromJson(response);
	}

}
