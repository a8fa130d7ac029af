/*
 * Requests the comment list of one activity by method "accountcomment.list.byactivityid" and
 * parses the reply with CommentListResponse.parse.
 */
package com.syrimex.market.net.request;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.syrimex.market.net.SelroVanListRequest;
import com.syrimex.market.net.ResponseListener;
import com.syrimex.market.net.response.CommentListResponse;

import org.json.JSONException;

public class ActCommentListRequest extends SelroVanListRequest {

	/**
	 * No code here assigns sort, so it is always 0.
	 */
	@SerializedName("sort")
	private int sort = 0;
	@SerializedName("activityId")
	private int activityId = 0;

	public ActCommentListRequest(Context context, int activityId, ResponseListener<CommentListResponse> l) {
		super(context, "accountcomment.list.byactivityid", l);
		// Replaces the default of 0, so a caller passing 0 leaves the same value.
		this.activityId = activityId;
	}

	@Override
	public final Object parseResponse(String response) throws JSONException {
		return CommentListResponse.parse(response);
	}

}
