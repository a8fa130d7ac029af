/*
 * Requests the paged app list of one group by id as "group.app.list" and maps each entry through
 * AppInfo.parseAppIcon.
 */
package com.syrimex.market.net.request;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.syrimex.market.model.AppInfo;
import com.syrimex.market.net.SelroVanListRequest;
import com.syrimex.market.net.NullSafeJsonObject;
import com.syrimex.market.net.ResponseListener;
import com.syrimex.market.net.response.AppListResponse;
import com.syrimex.market.util.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupAppListRequest extends SelroVanListRequest {
    @SerializedName("group_id")
    private int groupId;

    public GroupAppListRequest(Context context, int groupId, ResponseListener listener) {
        super(context, "group.app.list", listener);
        this.groupId = groupId;
    }

    @Override
    public final Object parseResponse(String responseString) throws JSONException {
        // Unlike the parseList calls used by the other list requests here, this wraps the whole
        // reply in a NullSafeJsonObject and hands it to AppListResponse.parseObject.
        return AppListResponse.parseObject(new NullSafeJsonObject(responseString), new JsonUtil.JsonParser() {
            @Override
            public Object parse(JSONObject jsonObject) throws JSONException {
                return AppInfo.parseAppIcon(jsonObject);
            }
        });
    }
}
