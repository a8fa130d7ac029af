/*
 * Reads a gift notice from a JSON object: icon, id, message, title and a nested app summary. A
 * null object yields null.
 */
package com.syrimex.market.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public final class GiftMessage implements Serializable {
    private static final long serialVersionUID = 5869961358491569693L;

    public GiftType giftType;
    public String icon;
    public long id;
    public String message;
    public String title;
    public AppSummary appInfo;

    public static GiftMessage parseJson(JSONObject jsonObject) throws JSONException {
        if (jsonObject == null) {
            return null;
        }
        GiftMessage giftMessage = new GiftMessage();
        giftMessage.icon = jsonObject.optString("icon");
        giftMessage.id = jsonObject.optLong("id");
        giftMessage.message = jsonObject.optString("message");
        giftMessage.title = jsonObject.optString("title");
        // giftType is never read from JSON, so it stays null after parsing. appInfo is parsed from
        // the string form of "appInfo" by AppSummary.parseJson, which returns null when that
        // string is one that JsonUtil.isEmptyJson flags.
        giftMessage.appInfo = AppSummary.parseJson(jsonObject.optString("appInfo"));
        return giftMessage;
    }
}
