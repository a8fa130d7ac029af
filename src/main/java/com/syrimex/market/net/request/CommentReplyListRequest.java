/*
 * Fetches one page of replies to a single comment from "accountcomment". The caller gives the
 * comment id and the start offset. The page size is fixed at 10, and a visitor ticket is added
 * when an account is logged in.
 */
package com.syrimex.market.net.request;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.syrimex.market.feature.account.AccountManager;
import com.syrimex.market.net.SelroVanListRequest;
import com.syrimex.market.net.ResponseListener;
import com.syrimex.market.net.response.CommentReplyResponse;

import org.json.JSONException;

public class CommentReplyListRequest extends SelroVanListRequest {
	@SerializedName("commentid")
	private int commentId;
	@SerializedName("replySize")
	private int replySize;
	@SerializedName("replyStart")
	private int replyStart;
	@SerializedName("visitorTicket")
	private String visitorTicket;
	
	public CommentReplyListRequest(Context context, int commentId, int replyStart,
			ResponseListener<CommentReplyResponse> callback) {
		super(context, "accountcomment", callback);
        this.commentId = commentId;
        this.replyStart = replyStart;
        // replySize is not a constructor argument, so every request asks for 10 replies counted
        // from replyStart.
        this.replySize = 10;
        // Without a logged-in account, visitorTicket stays null.
        if (AccountManager.isLoggedIn(context)) {
			visitorTicket = AccountManager.getTicket(context);
		}
	}

	@Override
	public final Object parseResponse(String response) throws JSONException {
		return CommentReplyResponse.parse(response);
	}
}
