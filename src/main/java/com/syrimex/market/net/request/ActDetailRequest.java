/*
 * Fetches one activity's detail by method "comment.activity.detail", with no listener given to the
 * base class, and parses the reply into a Lottery.
 */
package com.syrimex.market.net.request;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.syrimex.market.model.Lottery;
import com.syrimex.market.net.SelroVanRequest;

import org.json.JSONException;

public class ActDetailRequest extends SelroVanRequest{

	@SerializedName("id")
	private int activityId;

	public ActDetailRequest(Context context, int topicId) {
		super(context, "comment.activity.detail", null);
		// The topicId argument is stored as activityId, keyed "id".
		this.activityId = topicId;
	}

	@Override
	public final Object parseResponse(String response) throws JSONException {
		return Lottery.parse(response);
	}
}
