/*
 * Requests a ranking list through ShowListRequest with type "rank" and a distinct id, then parses
 * the reply into a ShowDetail.
 */
package com.syrimex.market.net.request;

import android.content.Context;

import com.syrimex.market.net.ResponseListener;
import com.syrimex.market.net.response.ShowDetail;

import org.json.JSONException;

/**
 * 获取排行榜信息
 *
 */
public class AppRankListRequest extends ShowListRequest {

	public AppRankListRequest(Context context, int distinctId, ResponseListener<ShowDetail> responseListener) {
		super(context ,"rank", distinctId, responseListener);
	}


	@Override
	public final Object parseResponse(String response) throws JSONException {
		ShowDetail showDetail = ShowDetail.parse(response);
		// A null ShowDetail is returned untouched; otherwise its sortOrder takes this request's
		// distinctId.
		if(showDetail != null) {
			showDetail.sortOrder = this.distinctId;
		}
		return showDetail;
	}
}
