/*
 * Sends the ticket and one package name to "favorites.valid" and reduces the reply to a single
 * Boolean for the listener.
 */
package com.syrimex.market.net.request;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.syrimex.market.net.SelroVanRequest;
import com.syrimex.market.net.ResponseListener;
import com.syrimex.market.net.response.BaseResponse;

import org.json.JSONException;

public class CollectAppVerifyRequest extends SelroVanRequest {
	@SerializedName("ticket")
	private String ticket;
	@SerializedName("package")
	private String packageName;
	
	public CollectAppVerifyRequest(Context context, String ticket, String appPackageName,
			ResponseListener<Boolean> callback) {
		super(context, "favorites.valid", callback);
		this.ticket = ticket;
		this.packageName = appPackageName;
	}

	@Override
	public final Object parseResponse(String response) throws JSONException {
		BaseResponse baseResponse = BaseResponse.parseBoolean(response);
		// The result is true only when the response succeeded and its data is true, and a failed
		// response gives false without data being read.
		return baseResponse.isSuccess() && (Boolean) baseResponse.data;
	}

}
