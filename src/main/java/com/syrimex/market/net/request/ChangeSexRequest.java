/*
 * Sends a gender code together with the user's ticket to "account.changeGender" and hands the
 * reply to AccountLoginParser.
 */
package com.syrimex.market.net.request;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.syrimex.market.net.SelroVanRequest;
import com.syrimex.market.net.ResponseListener;
import com.syrimex.market.net.response.AccountLoginParser;

import org.json.JSONException;

public class ChangeSexRequest extends SelroVanRequest {
	@SerializedName("ticket")
	private String ticket;
	/**
	 * The gender is an int code stored exactly as the caller gives it, and no range is checked in
	 * this class.
	 */
	@SerializedName("gender")
	private int gender;

	public ChangeSexRequest(Context context, String ticket, int gender,
			ResponseListener<AccountLoginParser> callback) {
		super(context, "account.changeGender", callback);
		this.ticket = ticket;
		this.gender = gender;
	}

	@Override
	public final Object parseResponse(String response) throws JSONException {
		return AccountLoginParser.parse(response);
	}

}
