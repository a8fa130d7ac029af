/*
 * Parses one game's gift page. After the common header, the game is read in brief form from
 * "appInfo", and each entry of "list" becomes a GiftCode through JsonUtil.parseArray.
 */
package com.syrimex.market.net.response;

import com.syrimex.market.model.AppInfo;
import com.syrimex.market.model.GiftCode;
import com.syrimex.market.net.NullSafeJsonObject;
import com.syrimex.market.util.JsonUtil;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The gifts of one game: {"resultid":0, "appInfo":app, "list":[GiftCode]}.
 */
public class GiftDetailResponse extends BaseResponse<Object> {
    public AppInfo appInfo;
    public ArrayList<GiftCode> giftList;

    public static GiftDetailResponse fromJson(String jsonString) throws JSONException {
        if (JsonUtil.isEmptyJson(jsonString)) {
            return null;
        }
        JSONObject jsonObject = new NullSafeJsonObject(jsonString);
        GiftDetailResponse response = new GiftDetailResponse();
        response.parseHeader(jsonObject);
        // The game comes from the brief parser, so only the fields that parser reads are filled.
        response.appInfo = AppInfo.parseBrief(jsonObject.optJSONObject("appInfo"));
        // This is not a paged list, so total, nextIndexStart and end are never read here.
        response.giftList = JsonUtil.parseArray(jsonObject.optJSONArray("list"), new JsonUtil.JsonParser<GiftCode>() {
            @Override
            public GiftCode parse(JSONObject object) throws JSONException {
                return GiftCode.fromJson(object);
            }
        });
        return response;
    }
}
