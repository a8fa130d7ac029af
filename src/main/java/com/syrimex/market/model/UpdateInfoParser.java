/*
 * Adapts UpdateInfo.fromJson to the BaseResponse.ObjectParser interface so a response can parse
 * update details with it.
 */
package com.syrimex.market.model;

import com.syrimex.market.net.response.BaseResponse;

import org.json.JSONException;
import org.json.JSONObject;

public final class UpdateInfoParser implements BaseResponse.ObjectParser {

    @Override
    public final Object parse(JSONObject json) throws JSONException {
        return UpdateInfo.fromJson(json);
    }
}
