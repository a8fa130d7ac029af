/*
 * Builds the "accountcomment.list.overview" request for an app's comments, naming the app either
 * by id or by package name. The private constructor sets the method and, for a logged-in user, the
 * visitor ticket; each of the two static factories then fills in one identifier. No listener is
 * given to the base class, and replies are parsed with CommentListResponse.parse.
 */
package com.syrimex.market.net.request;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.syrimex.market.feature.account.AccountManager;
import com.syrimex.market.net.SelroVanListRequest;
import com.syrimex.market.net.response.CommentListResponse;

import org.json.JSONException;

public class AppDetailCommentListRequest extends SelroVanListRequest {

    @SerializedName("visitorTicket")
    private String visitorTicket;
    @SerializedName("appid")
    private String appId;
    @SerializedName("packagename")
    private String packageName;

    private AppDetailCommentListRequest(Context context) {
        super(context, "accountcomment.list.overview", null);
        // When the user is not logged in, visitorTicket stays null.
        if (AccountManager.isLoggedIn(context)) {
            this.visitorTicket = AccountManager.getTicket(context);
        }
    }

    public static AppDetailCommentListRequest createByAppId(Context context,
            int appId) {
        AppDetailCommentListRequest request = new AppDetailCommentListRequest(
                context);
        // The id is held as text, so an id of 42 is stored as "42".
        request.appId = String.valueOf(appId);
        return request;
    }

    public static AppDetailCommentListRequest resolveHost(Context context,
            String packageName) {
        AppDetailCommentListRequest request = new AppDetailCommentListRequest(
                context);
        request.packageName = packageName;
        return request;
    }

    @Override
    public final Object parseResponse(String response) throws JSONException {
        return CommentListResponse.parse(response);
    }
}
