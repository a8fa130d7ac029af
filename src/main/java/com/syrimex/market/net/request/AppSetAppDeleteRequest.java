/*
 * Removes apps from an app set through the "appset" method with sub-type "set.items.delete". One
 * constructor takes a list of package names and the other a single name; both put the names into
 * the "packageNames" array, and the reply is parsed for its status.
 */
package com.syrimex.market.net.request;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.syrimex.market.net.SelroVanRequest;
import com.syrimex.market.net.NullSafeJsonArray;
import com.syrimex.market.net.ResponseListener;
import com.syrimex.market.net.response.BaseResponse;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class AppSetAppDeleteRequest extends SelroVanRequest {

	@SerializedName("ticket")
	private String ticket;
	@SerializedName("id")
	private int setId;
	@SerializedName("subType")
	private String subType = "set.items.delete";
	@SerializedName("packageNames")
	private JSONArray packageNames;

	public AppSetAppDeleteRequest(Context context, String ticket, int setId,
			List<String> packageList, ResponseListener<BaseResponse> l) {
		super(context, "appset", l);
		this.ticket = ticket;
		this.setId = setId;
		// A null or empty list leaves packageNames null rather than an empty array.
		if (packageList!=null&&packageList.size() > 0) {
			packageNames = new NullSafeJsonArray();
			for (String str : packageList) {
				packageNames.put(str);
			}
		}
	}

    public AppSetAppDeleteRequest(Context context, String ticket, int setId,
            String packagename, ResponseListener<BaseResponse> l) {
        super(context, "appset", l);
        this.ticket = ticket;
        this.setId = setId;
        // A null packagename throws NullPointerException here; a name equal to "" leaves
        // packageNames null.
        if (!packagename.equals("")) {
            packageNames = new NullSafeJsonArray();
            packageNames.put(packagename);
        }
    }
	@Override
	public final Object parseResponse(String response) throws JSONException {
		return BaseResponse.parseStatus(response);
	}

}
