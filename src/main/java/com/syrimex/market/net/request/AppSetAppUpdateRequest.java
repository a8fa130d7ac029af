/*
 * Updates app descriptions in an app set through "appset" with sub-type "set.items.update". Each
 * map entry, package name to description, becomes one {packageName, description} object in the
 * "apps" array, and the reply is parsed for its status.
 */
package com.syrimex.market.net.request;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.syrimex.market.net.SelroVanRequest;
import com.syrimex.market.net.NullSafeJsonArray;
import com.syrimex.market.net.NullSafeJsonObject;
import com.syrimex.market.net.ResponseListener;
import com.syrimex.market.net.response.BaseResponse;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppSetAppUpdateRequest extends SelroVanRequest {
	@SerializedName("ticket")
	private String ticket;
	@SerializedName("id")
	private int setId;
	@SerializedName("subType")
	private String subType = "set.items.update";
	@SerializedName("apps")
	private JSONArray apps;

	public AppSetAppUpdateRequest(Context context, String ticket, int setId,
            HashMap<String, String> contentMap, ResponseListener<BaseResponse> l) {
		super(context, "appset", l);
		this.ticket = ticket;
		this.setId = setId;
		// apps is always created, so an empty map yields an empty array; a null map throws
		// NullPointerException in the loop.
		apps = new NullSafeJsonArray();
		JSONObject appObject;
		// HashMap iteration order is unspecified, so the array's order need not match the order
		// entries were added.
		for (Map.Entry<String, String> entry : contentMap.entrySet()) {
			try {
				appObject = new NullSafeJsonObject();
				appObject.put("packageName", entry.getKey());
				appObject.put("description", entry.getValue());
				apps.put(appObject);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

    @Override
    public final Object parseResponse(String response) throws JSONException {
        return BaseResponse.parseStatus(response);
    }
}
