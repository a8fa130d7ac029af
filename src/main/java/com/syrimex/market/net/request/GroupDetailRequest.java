/*
 * Fetches the details of one group by id as "group.detail", passing no listener, and parses the
 * whole reply with GroupDetail.parseJson.
 */
package com.syrimex.market.net.request;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.syrimex.market.model.GroupDetail;
import com.syrimex.market.net.SelroVanRequest;

import org.json.JSONException;

/**
 * 应用集合详情请求
 */
public class GroupDetailRequest extends SelroVanRequest {
    @SerializedName("group_id")
    private int groupId;

    public GroupDetailRequest(Context context, int groupId) {
        super(context, "group.detail", null);
        this.groupId = groupId;
    }

    @Override
    public final Object parseResponse(String responseString) throws JSONException {
        return GroupDetail.parseJson(responseString);
    }
}
