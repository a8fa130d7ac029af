/*
 * Sends a new signature text together with the user's ticket to "account.changeSignature" and
 * parses the reply through AccountLoginParser, like the nickname and gender requests.
 */
package com.syrimex.market.net.request;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.syrimex.market.net.SelroVanRequest;
import com.syrimex.market.net.ResponseListener;
import com.syrimex.market.net.response.AccountLoginParser;

import org.json.JSONException;

public class ChangeSignatureRequest extends SelroVanRequest {
	@SerializedName("ticket")
	private String ticket;
	@SerializedName("signature")
	private String signature;
	
	public ChangeSignatureRequest(Context context, String ticket, String signature,
			ResponseListener<AccountLoginParser> callback) {
		// The ticket and signature are stored as given, with no null or length check in this
		// class.
		super(context, "account.changeSignature", callback);
		this.ticket = ticket;
		this.signature = signature;
	}

	@Override
	public final Object parseResponse(String response) throws JSONException {
		return AccountLoginParser.parse(response);
	}

}
