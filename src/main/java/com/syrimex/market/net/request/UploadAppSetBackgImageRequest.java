/*
 * Uploads raw image bytes for an app set background through "appset.background" and returns the
 * file name the server reports, or null when the upload is not confirmed.
 */
package com.syrimex.market.net.request;

import android.content.Context;

import com.syrimex.market.net.SelroVanRequest;
import com.syrimex.market.net.NullSafeJsonObject;
import com.syrimex.market.net.ResponseListener;
import com.syrimex.market.net.http.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadAppSetBackgImageRequest extends SelroVanRequest<String> {

    public UploadAppSetBackgImageRequest(Context context, byte[] fileContent, ResponseListener<String> listener) {
        super(context, "appset.background", listener);
        // The bytes are sent as the request body with an application/octet-stream content type.
        this.requestBody = new RequestBody(fileContent, "application/octet-stream;");
    }

    @Override
    public final String parseResponse(String response) throws JSONException {
        return parseUploadResult(response);
    }

    private static String parseUploadResult(String response) throws JSONException {
        JSONObject jsonObject;
        try {
            jsonObject = new NullSafeJsonObject(response);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        String result = jsonObject.optString("result");
        // The check ignores case, so "success" and "SUCCESS" both count; any other value, or a
        // reply that fails to parse, returns null.
        if ("success".equalsIgnoreCase(result)) {
            return jsonObject.optString("fileName");
        } else {
            return null;
        }
    }
}
