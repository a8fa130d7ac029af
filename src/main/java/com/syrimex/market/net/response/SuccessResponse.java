/*
 * Parses a plain status response into one flag that is true only when the result field is exactly
 * "success"; a missing field or any other text, including different letter case, gives false.
 * Unlike the other responses it does not extend BaseResponse and reads no code or message.
 */
package com.syrimex.market.net.response;

import com.syrimex.market.util.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class SuccessResponse {
    public boolean success;

    public static SuccessResponse parse(String jsonString) throws JSONException {
        return JsonUtil.parseObject(jsonString, SuccessResponse.class, new JsonUtil.JsonBinder<SuccessResponse>() {
            @Override
            public void bind(SuccessResponse success, JSONObject object) throws JSONException {
                success.success = "success".equals(object.optString("result"));
            }
        });
    }
}
