/*
 * Creates an app set from a name and description through "appset" with sub-type "set.create". The
 * reply is parsed with BaseResponse.parseObject, whose parser builds an AppSet from the data
 * object, and the whole BaseResponse is returned, matching the listener's BaseResponse<AppSet>
 * type.
 */
package com.syrimex.market.net.request;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.syrimex.market.model.AppSet;
import com.syrimex.market.net.SelroVanRequest;
import com.syrimex.market.net.ResponseListener;
import com.syrimex.market.net.response.BaseResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class AppSetCreateRequest extends SelroVanRequest{
	@SerializedName("ticket")
	private String ticket;
	@SerializedName("name")
	private String name;
	@SerializedName("subType")
	private String subType = "set.create";
	@SerializedName("description")
	private String description;

	public AppSetCreateRequest(Context context, String ticket, String name,
                               String description, ResponseListener<BaseResponse<AppSet>> l) {
		super(context, "appset", l);
		this.ticket = ticket;
		this.name = name;
		this.description = description;
	}

	@Override
	public final Object parseResponse(String response) throws JSONException {
		// Unlike the request that lists a set's apps, this returns the wrapper itself, not just
		// its data.
		return BaseResponse.parseObject(response,
				new BaseResponse.ObjectParser<AppSet>() {
			@Override
			public AppSet parse(JSONObject data) throws JSONException {
				return AppSet.parse(data);
			}
		});
	}

}
