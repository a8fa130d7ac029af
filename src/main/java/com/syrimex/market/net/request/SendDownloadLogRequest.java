/*
 * Sends a download log object to a fixed log address, wrapping the caller's JSON under a "param"
 * key as the whole request body; the reply is ignored.
 */
package com.syrimex.market.net.request;

import android.content.Context;

import com.syrimex.market.net.SelroVanRequest;
import com.syrimex.market.net.NullSafeJsonObject;
import com.syrimex.market.net.ResponseListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 下载日志
 */
public class SendDownloadLogRequest extends SelroVanRequest<String> {

    private JSONObject logParams;

    public SendDownloadLogRequest(Context context, JSONObject logParams, ResponseListener<String> listener) {
        super(context, "", listener);
        this.url = "http://log.store.example/basiclog/download";
        this.logParams = logParams;
    }

    @Override
    public final String buildParamJson() {
        try {
            return new NullSafeJsonObject()
                    .put("param", logParams)
                    .toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public final String parseResponse(String responseString) throws JSONException {
        // Always null, whatever the server replies.
        return null;
    }
}
