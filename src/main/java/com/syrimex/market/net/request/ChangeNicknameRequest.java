/*
 * Sends a new nickname together with the user's ticket to "account.changeNickname" and parses the
 * reply with AccountLoginParser, the same parser the gender and signature requests use.
 */
package com.syrimex.market.net.request;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.syrimex.market.net.SelroVanRequest;
import com.syrimex.market.net.ResponseListener;
import com.syrimex.market.net.response.AccountLoginParser;

import org.json.JSONException;

public class ChangeNicknameRequest extends SelroVanRequest {
	@SerializedName("ticket")
	private String ticket;
	@SerializedName("nickname")
	private String nickname;
	
	public ChangeNicknameRequest(Context context, String ticket, String nickname,
			ResponseListener<AccountLoginParser> callback) {
		super(context, "account.changeNickname", callback);
		this.ticket = ticket;
		this.nickname = nickname;
	}

	@Override
	public final Object parseResponse(String response) throws JSONException {
		// Parsing is handed whole to AccountLoginParser.parse, and a JSONException from it passes
		// straight out to the caller.
		return AccountLoginParser.parse(response);
	}

}
