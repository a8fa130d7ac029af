/*
 * Parses the reply that grants a gift code. The common header is read first, then each code key is
 * copied into its own field, and defaults mark the keys the reply left out.
 */
package com.syrimex.market.net.response;

import com.syrimex.market.net.NullSafeJsonObject;
import com.syrimex.market.util.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The code granted for a gift: {"resultid":0, "message":"", "giftId":int, "code":str, "codeId":int,
 * "grantchannel":str, "grantTime":ms, "grantUserId":long}. The code keys are read as GiftCode reads
 * them.
 */
public class GiftCodeResponse extends BaseResponse<Object> {
    public int giftId;
    public String code;
    public int codeId;
    public String grantChannel;
    public long grantTime;
    public long grantUserId;

    public static GiftCodeResponse fromJson(String jsonString) throws JSONException {
        if (JsonUtil.isEmptyJson(jsonString)) {
            return null;
        }
        JSONObject jsonObject = new NullSafeJsonObject(jsonString);
        GiftCodeResponse response = new GiftCodeResponse();
        // parseHeader fills the status fields shared by every BaseResponse, so callers can check
        // the result before they read the code.
        response.parseHeader(jsonObject);
        response.giftId = jsonObject.optInt("giftId");
        response.code = jsonObject.optString("code", null);
        // A missing codeId, grantTime or grantUserId reads as -1, a missing giftId as 0, and
        // missing strings stay null.
        response.codeId = jsonObject.optInt("codeId", -1);
        response.grantChannel = jsonObject.optString("grantchannel", null);
        response.grantTime = jsonObject.optLong("grantTime", -1);
        response.grantUserId = jsonObject.optLong("grantUserId", -1);
        return response;
    }
}
