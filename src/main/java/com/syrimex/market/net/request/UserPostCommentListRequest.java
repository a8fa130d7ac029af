/*
 * Requests the comments posted by a user under "accountcomment.list.byuserid", filtered by a
 * comment type. It parses the reply into a list of detailed Comment objects and attaches to each
 * the AccountInfo found at the top level of the reply.
 */
package com.syrimex.market.net.request;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.syrimex.market.feature.account.AccountInfo;
import com.syrimex.market.feature.account.AccountManager;
import com.syrimex.market.model.Comment;
import com.syrimex.market.net.SelroVanListRequest;
import com.syrimex.market.net.NullSafeJsonObject;
import com.syrimex.market.net.ResponseListener;
import com.syrimex.market.net.response.AppListResponse;
import com.syrimex.market.util.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class UserPostCommentListRequest extends SelroVanListRequest {
    @SerializedName("userName")
    private String userName;

    @SerializedName("commenttype")
    private int commentType;

    @SerializedName("visitorTicket")
    private String visitorTicket;

    public UserPostCommentListRequest(Context context, String userName, int commentType, ResponseListener responseListener) {
        super(context, "accountcomment.list.byuserid", responseListener);
        this.userName = userName;
        this.commentType = commentType;
        // visitorTicket is assigned only for a logged-in user and otherwise stays null.
        if (AccountManager.isLoggedIn(context)) {
            visitorTicket = AccountManager.getTicket(context);
        }
    }

    @Override
    public final Object parseResponse(String responseString) throws JSONException {
        // The parsed object is kept in a local so that the same object serves both the list parse
        // and the later "accountInfo" lookup.
        final NullSafeJsonObject jsonObject = new NullSafeJsonObject(responseString);
        AppListResponse<Comment> appListResponse = AppListResponse.parseList(jsonObject, new JsonUtil.JsonParser() {
            @Override
            public final Object parse(JSONObject jsonObject) throws JSONException {
                return Comment.fromJsonWithDetails(jsonObject);
            }
        });
        // accountInfo is read once from the top level of the reply rather than from each comment;
        // null is passed as the second argument to fromJson.
        AccountInfo accountInfo = AccountInfo.fromJson(jsonObject.optJSONObject("accountInfo"), null);
        // If accountInfo or the list is null, the comments are left as parsed. Otherwise the
        // single AccountInfo instance is shared by every comment, so changing it through one
        // comment changes it for all.
        if (accountInfo != null && appListResponse.list != null) {
            for (Comment comment : appListResponse.list) {
                comment.account = accountInfo;
            }
        }
        return appListResponse;
    }
}
