/*
 * Sends the ticket and one message id to "message.delete" and reduces the reply to a Boolean. It
 * uses the same check as DelectBatchRequest, which is true only when the JSON "result" field
 * equals 1.
 */
package com.syrimex.market.net.request;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.syrimex.market.net.SelroVanRequest;
import com.syrimex.market.net.NullSafeJsonObject;
import com.syrimex.market.net.ResponseListener;

import org.json.JSONException;

public class DelectMessageRequest extends SelroVanRequest {
	@SerializedName("ticket")
	private String ticket; // 用户ticket
	@SerializedName("id")
	private int messageId; // 要删除的消息id

	public DelectMessageRequest(Context context, String ticket, int messageId,
			ResponseListener<Boolean> callback) {
		super(context, "message.delete", callback);
		this.ticket = ticket;
		this.messageId = messageId;
	}

	private static Boolean parseResult(String responseString) {
		// A null reply, or one whose trimmed length is 2 such as "{}", gives false without any
		// parsing.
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
