/*
 * Deletes app sets through the "appset" method, with the sub-type chosen by the caller instead of
 * fixed in a field. It sends the ids of the given AppSet objects and parses the reply for its
 * status.
 */
package com.syrimex.market.net.request;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.syrimex.market.model.AppSet;
import com.syrimex.market.net.SelroVanRequest;
import com.syrimex.market.net.NullSafeJsonArray;
import com.syrimex.market.net.ResponseListener;
import com.syrimex.market.net.response.BaseResponse;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class AppSetDeleteRequest extends SelroVanRequest {
	@SerializedName("ticket")
	private String ticket;
	@SerializedName("ids")
	private JSONArray ids;
	@SerializedName("subType")
	private String subType;

	public AppSetDeleteRequest(Context context, String ticket, String subType,
			List<AppSet> list, ResponseListener<BaseResponse> l) {
		super(context, "appset", l);
		this.subType = subType;
		this.ticket = ticket;
		// A null or empty list leaves ids null; otherwise each set adds its appSetId in list
		// order, duplicates included.
		if (list != null && list.size() > 0) {
			ids = new NullSafeJsonArray();
			for (AppSet set : list) {
				ids.put(set.appSetId);
			}
		}
	}
    @Override
    public final Object parseResponse(String response) throws JSONException {
        return BaseResponse.parseStatus(response);
    }
}
