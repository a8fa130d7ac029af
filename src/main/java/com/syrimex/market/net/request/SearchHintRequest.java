/*
 * Fetches search tips from "search.tips" and returns the reply text unparsed as the result.
 */
package com.syrimex.market.net.request;

import android.content.Context;

import com.syrimex.market.net.SelroVanRequest;
import com.syrimex.market.net.ResponseListener;

import org.json.JSONException;

public class SearchHintRequest extends SelroVanRequest{

    public SearchHintRequest(Context context, ResponseListener<String> listener) {
        super(context, "search.tips", listener);
    }

    @Override
    public final Object parseResponse(String content) throws JSONException {
        return content;
    }


}
