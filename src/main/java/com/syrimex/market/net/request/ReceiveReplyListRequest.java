/*
 * Lists the comments that reply to a given account through "accountcomment.replyme" and parses
 * each with Comment.fromJsonWithDetails. The caller supplies the ticket and account type of the
 * account being queried. The viewer's own ticket is added as visitorTicket only when an account is
 * logged in.
 */
package com.syrimex.market.net.request;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.syrimex.market.feature.account.AccountManager;
import com.syrimex.market.model.Comment;
import com.syrimex.market.net.SelroVanListRequest;
import com.syrimex.market.net.NullSafeJsonObject;
import com.syrimex.market.net.ResponseListener;
import com.syrimex.market.net.response.AppListResponse;
import com.syrimex.market.util.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ReceiveReplyListRequest extends SelroVanListRequest {
    @SerializedName("ticket")
    private String ticket;
    @SerializedName("visitorTicket")
    private String visitorTicket;
    /**
     * Serialized under the lowercase key "accounttype", unlike the "accountType" key used by the
     * comment posting request.
     */
    @SerializedName("accounttype")
    private String accountType;

    public ReceiveReplyListRequest(Context context, String ticket, String accountType, ResponseListener<AppListResponse<Comment>> responseListener) {
        super(context, "accountcomment.replyme", responseListener);
        this.ticket = ticket;
        this.accountType = accountType;
        // 已登录时附带当前账号的 ticket 作为 visitorTicket
        if (AccountManager.isLoggedIn(context)) {
            // When no account is logged in, visitorTicket stays null. The ticket argument can
            // belong to a different account than the logged-in one.
            this.visitorTicket = AccountManager.getTicket(context);
        }
    }

    @Override
    public final Object parseResponse(String response) throws JSONException {
        // The body is wrapped in NullSafeJsonObject and passed to the object-based parseList
        // overload, so each reply comment is read with its details.
        return AppListResponse.parseList(new NullSafeJsonObject(response), new JsonUtil.JsonParser() {
            @Override
            public final Object parse(JSONObject json) throws JSONException {
                return Comment.fromJsonWithDetails(json);
            }
        });
    }
}
