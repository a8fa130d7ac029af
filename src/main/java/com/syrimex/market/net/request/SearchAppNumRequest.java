/*
 * Asks "search.appnum" for a count and returns it as an Integer, or -1 when the reply does not
 * report success.
 */
package com.syrimex.market.net.request;

import android.content.Context;

import com.syrimex.market.net.SelroVanRequest;
import com.syrimex.market.net.NullSafeJsonObject;
import com.syrimex.market.net.ResponseListener;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchAppNumRequest extends SelroVanRequest {
	
	public SearchAppNumRequest(Context context, ResponseListener<Integer> listener) {
		super(context, "search.appnum", listener);
	}

	@Override
	public final Object parseResponse(String content) throws JSONException {
		return parseCount(content);
	}
	
	/**
	 * Returns "num" only when "result" is 0. Any other result, or a JSONException raised while
	 * reading, is caught and gives -1, so this helper itself never throws.
	 */
	private static Integer parseCount(String content) throws JSONException {
		try {
			JSONObject json = new NullSafeJsonObject(content);
			int result = json.getInt("result");
			if (result == 0)
			    return json.getInt("num");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return -1;
	}
}
