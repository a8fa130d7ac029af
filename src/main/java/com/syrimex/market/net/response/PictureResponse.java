/*
 * Parses a response that holds the status header plus a full-size and a small picture path, read
 * from snake_case keys; either path is an empty string when its key is missing, and parseHeader
 * makes isSuccess usable.
 */
package com.syrimex.market.net.response;

import com.syrimex.market.util.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class PictureResponse extends BaseResponse {

    public String picturePath;
    public String smallPicturePath;

    public static PictureResponse parse(String jsonString) throws JSONException {
        return JsonUtil.parseObject(jsonString, PictureResponse.class, new JsonUtil.JsonBinder<PictureResponse>() {
            @Override
            public void bind(PictureResponse response, JSONObject object) throws JSONException {
                response.parseHeader(object);
                response.picturePath = object.optString("picture_path");
                response.smallPicturePath = object.optString("small_picture_path");
            }
        });
    }
}
