/*
 * Requests a list of praise-related comments for a user, in one of two directions chosen by a
 * flag. It parses the reply into detailed Comment objects and attaches to each the top-level
 * AccountInfo.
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

public class UserPraiseListRequest extends SelroVanListRequest {

    @SerializedName("ticket")
    private String ticket;

    @SerializedName("userName")
    private String userName;

    public UserPraiseListRequest(Context context, boolean sendUp, String userName, ResponseListener<AppListResponse<Comment>> responseListener) {
        // sendUp true selects "accountcomment.sendUp"; false selects "accountcomment.upme".
        super(context, sendUp ? "accountcomment.sendUp" : "accountcomment.upme", responseListener);
        // Only one of ticket and userName is set. When the logged-in user is the one being asked
        // about, the stored ticket is sent and userName stays null; otherwise userName is sent and
        // ticket stays null. For example, logged in as "a": asking for "a" sets the ticket, while
        // asking for "b" sets userName to "b".
        if (AccountManager.isLoggedIn(context) && AccountManager.getUserName(context).equals(userName)) {
            this.ticket = AccountManager.getTicket(context);
        } else {
            this.userName = userName;
        }
    }

    @Override
    public final Object parseResponse(String responseString) throws JSONException {
        final NullSafeJsonObject jsonObject = new NullSafeJsonObject(responseString);
        AppListResponse<Comment> appListResponse = AppListResponse.parseList(jsonObject, new JsonUtil.JsonParser() {
            @Override
            public final Object parse(JSONObject jsonObject) throws JSONException {
                return Comment.fromJsonWithDetails(jsonObject);
            }
        });
        AccountInfo accountInfo = AccountInfo.fromJson(jsonObject.optJSONObject("accountInfo"), null);
        if (accountInfo != null && appListResponse.list != null) {
            for (Comment comment : appListResponse.list) {
                // Unlike UserPostCommentListRequest, the shared top-level AccountInfo goes into
                // deviceAccount rather than account.
                comment.deviceAccount = accountInfo;
            }
        }
        return appListResponse;
    }
}
