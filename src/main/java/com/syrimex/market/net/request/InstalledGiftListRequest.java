/*
 * Sends a caller-built JSON array of packages as "activity.list.installed" and parses the paged
 * reply into GiftMessage entries. Each entry is tagged INSTALLED_GIFT, whatever the server sent.
 */
package com.syrimex.market.net.request;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.syrimex.market.model.GiftMessage;
import com.syrimex.market.model.GiftType;
import com.syrimex.market.net.SelroVanListRequest;
import com.syrimex.market.net.ResponseListener;
import com.syrimex.market.net.response.AppListResponse;
import com.syrimex.market.util.JsonUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取已安装应用礼包列表
 */
public class InstalledGiftListRequest extends SelroVanListRequest {
    @SerializedName("packages")
    private JSONArray packages;

    public InstalledGiftListRequest(Context context, JSONArray packages, ResponseListener<AppListResponse<GiftMessage>> listener) {
        super(context, "activity.list.installed", listener);
        // The caller's array is stored by reference, not rebuilt here.
        this.packages = packages;
    }

    @Override
    public final Object parseResponse(String responseString) throws JSONException {
        return AppListResponse.parseList(responseString, new JsonUtil.JsonParser() {
            @Override
            public Object parse(JSONObject jsonObject) throws JSONException {
                GiftMessage giftMessage = GiftMessage.parseJson(jsonObject);
                // A null message is returned untouched, without a type.
                if (giftMessage != null) {
                    giftMessage.giftType = GiftType.INSTALLED_GIFT;
                }
                return giftMessage;
            }
        });
    }
}
