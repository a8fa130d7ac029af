/*
 * Sends the ticket to "message.deleteAll" and reduces the reply to a Boolean that is true only
 * when the reply's "result" field equals 1.
 */
package com.syrimex.market.net.request;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.syrimex.market.net.SelroVanRequest;
import com.syrimex.market.net.NullSafeJsonObject;
import com.syrimex.market.net.ResponseListener;

import org.json.JSONException;

public class DelectBatchRequest extends SelroVanRequest {
	@SerializedName("ticket")
	private String ticket;

	public DelectBatchRequest(Context context, String ticket, ResponseListener callback) {
		super(context, "message.deleteAll", callback);
		this.ticket = ticket;
	}

	private static Boolean parseResult(String responseString) {
		// A null reply, or one whose trimmed length is exactly 2 such as "{}" or "[]", skips
		// parsing and gives false.
		if (responseString != null && responseString.trim().length() != 2) {
			try {
				NullSafeJsonObject jsonObject = new NullSafeJsonObject(responseString);
				if (jsonObject.getInt("result") == 1) {
					return true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}


	@Override
	public final Object parseResponse(String response) throws JSONException {
		return parseResult(response);
	}
}
