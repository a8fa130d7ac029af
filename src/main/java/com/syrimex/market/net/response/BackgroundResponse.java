/*
 * Parses a response that holds the status header plus one background string; a missing background
 * key gives an empty string rather than null.
 */
package com.syrimex.market.net.response;

import com.syrimex.market.util.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义背景的网络数据
 */
public class BackgroundResponse extends BaseResponse {
    public String background;

    public static BackgroundResponse parse(String jsonString) throws JSONException {
        return JsonUtil.parseObject(jsonString, BackgroundResponse.class, new JsonUtil.JsonBinder<BackgroundResponse>() {
            @Override
            public void bind(BackgroundResponse response, JSONObject object) throws JSONException {
                // parseHeader fills code and message, so isSuccess works on this response too.
                response.parseHeader(object);
                response.background = object.optString("background");

            }
        });
    }

}
