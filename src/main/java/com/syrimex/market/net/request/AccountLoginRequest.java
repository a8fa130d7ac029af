/*
 * Builds the "account.login" call: the constructor stores the credentials in the two annotated
 * fields, and parseResponse returns whatever AccountLoginParser.parse makes of the raw reply.
 */
package com.syrimex.market.net.request;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.syrimex.market.net.SelroVanRequest;
import com.syrimex.market.net.ResponseListener;
import com.syrimex.market.net.response.AccountLoginParser;

import org.json.JSONException;

public class AccountLoginRequest extends SelroVanRequest{
	
	@SerializedName("login")
	private String login;
	@SerializedName("password")
	private String password;

	public AccountLoginRequest(Context context, String userName,
			String password, ResponseListener<AccountLoginParser> listener) {
		super(context, "account.login", listener);
		// The userName argument goes into the field keyed "login".
		this.login = userName;
		this.password = password;
	}

	@Override
	public final Object parseResponse(String response) throws JSONException {
		return AccountLoginParser.parse(response);
	}

}
