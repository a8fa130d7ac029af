/*
 * Posts a merge-failure report to a fixed URL rather than a named API. The caller's string is sent
 * as the single "paras" parameter, and the raw reply text comes back as the result.
 */
package com.syrimex.market.net.request;

import android.content.Context;

import com.syrimex.market.net.SelroVanRequest;
import com.syrimex.market.net.ResponseListener;
import com.syrimex.market.net.http.NameValuePair;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;

public class ReportIUMergeFailedRequest extends SelroVanRequest{
	private String paras;
	
	public ReportIUMergeFailedRequest(Context context, String paras, ResponseListener listener){
		// A null API name is passed, and url is then set directly, so the request goes to that
		// address.
		super(context, null, listener);
		url = "http://icu.example/icu/report/mergefailed.json";
		this.paras = paras;
	}
	
	@Override
	public final List<NameValuePair> collectParams() {
        // The local list shadows the field, so this.paras is needed to read the caller's string.
        List<NameValuePair> paras = new LinkedList<NameValuePair>();
        paras.add(new NameValuePair("paras", this.paras));
        return paras;
    }

	@Override
	public final Object parseResponse(String content) throws JSONException {
		return content;
	}
	
}
