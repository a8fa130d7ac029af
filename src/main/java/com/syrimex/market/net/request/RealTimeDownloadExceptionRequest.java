/*
 * Sends a download exception log as the raw request body to a fixed log endpoint, with no
 * listener, and discards the reply by parsing it to null.
 */
package com.syrimex.market.net.request;

import android.content.Context;

import com.syrimex.market.net.SelroVanRequest;
import com.syrimex.market.net.Ignored;

import org.json.JSONException;

public class RealTimeDownloadExceptionRequest extends SelroVanRequest {
    @Ignored
    private String exceptionLog;

    public RealTimeDownloadExceptionRequest(Context context, String exceptionLog) {
        super(context, "", null);
        this.exceptionLog = exceptionLog;
        // The url is assigned after the superclass call, so the fixed endpoint is the target even
        // though an empty API name was passed.
        this.url = "http://log.market.example/basiclog/download/exception";
    }

    @Override
    public final String buildParamJson() throws JSONException {
        // The log string itself becomes the body and bypasses field serialization, which is why
        // exceptionLog is marked @Ignored.
        return exceptionLog;
    }

    @Override
    public final Object parseResponse(String response) throws JSONException {
        return null;
    }
}
