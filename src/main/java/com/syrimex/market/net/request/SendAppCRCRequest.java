/*
 * Posts one caller-built "paras" string to a fixed address and returns the reply body unchanged as
 * a String.
 */
package com.syrimex.market.net.request;

import android.content.Context;

import com.syrimex.market.net.SelroVanRequest;
import com.syrimex.market.net.ResponseListener;
import com.syrimex.market.net.http.NameValuePair;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;

/**
 * 发送app的CRC请求
 */
public class SendAppCRCRequest extends SelroVanRequest<String> {
    private String paras;

    public SendAppCRCRequest(Context context, String paras, ResponseListener listener) {
        // No method name is given to the base class; the target is set directly through the url
        // field.
        super(context, null, listener);
        this.url = "http://icu.store.example/icu/record/entrymd5.json";
        this.paras = paras;
    }

    @Override
    public final List<NameValuePair> collectParams() {
        List<NameValuePair> params = new LinkedList<>();
        params.add(new NameValuePair("paras", paras));
        return params;
    }

    @Override
    public final String parseResponse(String responseString) throws JSONException {
        // No parsing is done; the raw body is the result.
        return responseString;
    }
}
