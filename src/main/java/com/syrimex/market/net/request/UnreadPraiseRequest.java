/*
 * Asks "accountcomment.unReadUpmeCount" for the number of unread likes tied to a ticket and reads
 * it from the reply's count field, falling back to 0 instead of failing.
 */
package com.syrimex.market.net.request;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.syrimex.market.net.SelroVanRequest;
import com.syrimex.market.net.NullSafeJsonObject;
import com.syrimex.market.net.ResponseListener;
import com.syrimex.market.util.JsonUtil;

import org.json.JSONException;

/**
 * 未读的点赞数
 */
public class UnreadPraiseRequest extends SelroVanRequest<Integer> {

    @SerializedName("ticket")
    private String ticket;

    public UnreadPraiseRequest(Context context, String ticket, ResponseListener<Integer> listener) {
        super(context, "accountcomment.unReadUpmeCount", listener);
        this.ticket = ticket;
    }

    @Override
    public final Integer parseResponse(String responseString) throws JSONException {
        return parseUnreadCount(responseString);
    }

    private static Integer parseUnreadCount(String response) throws JSONException {
        // A reply that JsonUtil.isEmptyJson treats as empty gives 0 without parsing.
        if (JsonUtil.isEmptyJson(response)) return 0;
        int unreadCount;
        try {
            NullSafeJsonObject json = new NullSafeJsonObject(response);
            unreadCount = json.getInt("count");
        } catch (Exception e) {
            e.printStackTrace();
            unreadCount = 0;
        }
        return unreadCount;
    }
}
