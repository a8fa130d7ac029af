/*
 * Holds one comment entry's author account and its time string, which fromJson reads from a JSON
 * object.
 */
package com.syrimex.market.model;

import java.io.Serializable;

import com.syrimex.market.feature.account.AccountInfo;

import org.json.JSONException;
import org.json.JSONObject;

public final class CommentItem implements Serializable {

    public String time;
    public AccountInfo user;


    public static CommentItem fromJson(JSONObject jsonObject) throws JSONException {
        CommentItem item = new CommentItem();
        // The "user" object may be absent, and then AccountInfo.fromJson receives null; a missing
        // "time" key gives an empty string.
        item.user = AccountInfo.fromJson(jsonObject.optJSONObject("user"), null);
        item.time = jsonObject.optString("time");
        return item;
    }
}
