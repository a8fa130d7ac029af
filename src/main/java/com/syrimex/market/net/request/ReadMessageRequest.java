/*
 * Marks one message as read through "message.read", sending the ticket and the message id, and
 * reports success as a Boolean.
 */
package com.syrimex.market.net.request;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.syrimex.market.net.SelroVanRequest;
import com.syrimex.market.net.NullSafeJsonObject;
import com.syrimex.market.net.ResponseListener;

import org.json.JSONException;

public class ReadMessageRequest extends SelroVanRequest {
    @SerializedName("ticket")
    private String ticket;
    @SerializedName("id")
    private int messageId;

    public ReadMessageRequest(Context context, String ticket, int messageId, ResponseListener<Boolean> responseListener) {
        super(context, "message.read", responseListener);
        this.ticket = ticket;
        this.messageId = messageId;
    }

    @Override
    public final Object parseResponse(String response) throws JSONException {
        return parseResult(response);
    }

    /**
     * Returns true only when the body holds a "result" equal to 1. A null body, a trimmed body of
     * exactly two characters such as "{}", or any exception while reading gives false. Exceptions
     * are printed and swallowed, so parseResponse never throws from this path.
     */
    private static Boolean parseResult(String data) {
        boolean success = false;
        if (data != null && data.trim().length() != 2) {
            try {
                NullSafeJsonObject json = new NullSafeJsonObject(data);
                success = (json.getInt("result") == 1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return success;
    }
}
