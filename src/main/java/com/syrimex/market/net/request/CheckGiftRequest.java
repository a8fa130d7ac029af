/*
 * Sends a list of package names to "activity.list.byapps" and passes the reply string back
 * unparsed, leaving all parsing to the listener.
 */
package com.syrimex.market.net.request;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.syrimex.market.net.SelroVanRequest;
import com.syrimex.market.net.NullSafeJsonArray;
import com.syrimex.market.net.ResponseListener;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class CheckGiftRequest extends SelroVanRequest {
	@SerializedName("packages")
	private JSONArray packages = new NullSafeJsonArray();

	public CheckGiftRequest(Context context, List<String> packageNames, ResponseListener<String> callback) {
		super(context, "activity.list.byapps", callback);
		for (String name : packageNames) {
			packages.put(name);
		}
	}

	@Override
	public final Object parseResponse(String response) throws JSONException {
		return response;
	}
}
