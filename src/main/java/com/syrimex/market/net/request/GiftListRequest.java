/*
 * Loads a paged gift list for whichever method name the caller passes, and tags each parsed
 * GiftMessage with a GiftType derived from that name.
 */
package com.syrimex.market.net.request;

import android.content.Context;

import com.syrimex.market.model.GiftMessage;
import com.syrimex.market.model.GiftType;
import com.syrimex.market.net.SelroVanListRequest;
import com.syrimex.market.net.Ignored;
import com.syrimex.market.net.ResponseListener;
import com.syrimex.market.net.response.AppListResponse;
import com.syrimex.market.util.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取游戏礼包列表接口
 */
public class GiftListRequest extends SelroVanListRequest {

    @Ignored
    GiftType giftType;

    public GiftListRequest(Context context, String method, ResponseListener listener) {
        super(context, method, listener);
        // Only two names map to a type: "activity.list.new" gives NEW_SHELVES_GIFT and
        // "activity.list.hot" gives HOT_GIFT. Any other name leaves giftType null, so every
        // message is tagged null. Calling equals on the literal keeps a null method from throwing
        // here.
        if ("activity.list.new".equals(method)) {
            giftType = GiftType.NEW_SHELVES_GIFT;
        } else if ("activity.list.hot".equals(method)) {
            giftType = GiftType.HOT_GIFT;
        }
    }

    @Override
    public final Object parseResponse(String responseString) throws JSONException {
        return AppListResponse.parseList(responseString, new JsonUtil.JsonParser() {
            @Override
            public Object parse(JSONObject jsonObject) throws JSONException {
                GiftMessage giftMessage = GiftMessage.parseJson(jsonObject);
                // A null message is passed through untouched.
                if (giftMessage != null) {
                    giftMessage.giftType = giftType;
                }
                return giftMessage;
            }
        });
    }
}
