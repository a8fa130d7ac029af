/*
 * Fetches new inbox messages after lastId, stores them locally and returns the unread count as an
 * Integer. parseResponse parses the reply into InboxMessage items and inserts each one through a
 * MessageDao. It then counts unread messages for the logged-in user, or unread system messages
 * when nobody is logged in. Finally it closes the DAO's database and refreshes badge counts with
 * CMD_ID.
 */
package com.syrimex.market.net.request;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.syrimex.market.feature.account.AccountManager;
import com.syrimex.market.feature.badge.BadgeCounter;
import com.syrimex.market.feature.message.MessageDao;
import com.syrimex.market.model.InboxMessage;
import com.syrimex.market.net.SelroVanRequest;
import com.syrimex.market.net.ResponseListener;
import com.syrimex.market.net.response.AppListResponse;
import com.syrimex.market.util.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 刷新消息列表
 */
public class RefreshMessageListRequest extends SelroVanRequest {
    /**
     * This identifier is passed to BadgeCounter.refreshCounts after every refresh.
     */
    private static final int CMD_ID = 44006;

    @SerializedName("ticket") private String ticket;
    @SerializedName("lastId") private String lastId;

    public RefreshMessageListRequest(Context context, String ticket, String lastId, ResponseListener listenner) {
        super(context, "message.new", listenner);
        this.ticket = ticket;
        this.lastId = lastId;
    }

    @Override
    public final Object parseResponse(String content) throws JSONException {
        AppListResponse<InboxMessage> response = AppListResponse.parseArray(content, new JsonUtil.JsonParser() {
            @Override
            public Object parse(JSONObject json) throws JSONException {
                return InboxMessage.fromJson3(json);
            }
        });
        // The DAO is created only when there is something to insert. The block below creates it
        // otherwise, so the counting step always has one.
        MessageDao messageDao = null;
        if (response != null && response.items != null && response.items.size() > 0) {
            messageDao = new MessageDao(appContext);
            for (InboxMessage message : response.items) {
                messageDao.insert(message);
            }
        }

        if(messageDao == null) {
            messageDao = new MessageDao(appContext);
        }

        int count = 0;
        if(AccountManager.isLoggedIn(appContext)) {
            count = messageDao.countUnreadForReceiver(AccountManager.getUserName(appContext));
        } else {
            count = messageDao.countUnreadSystemMessages();
        }
        // The DAO is local to this call and is not used after this line, so its database is closed
        // here.
        messageDao.database.close();

        // This runs after counting and closing on every call, even when no new messages arrived.
        BadgeCounter.refreshCounts(appContext, CMD_ID);
        return count;
    }
}
