/*
 * Asks "app.same.developer" for developer information, given one package name, and parses the
 * reply into a BaseResponse whose data is a DeveloperInfo. Before returning, it removes every
 * entry matching the queried package from that developer's app list.
 */
package com.syrimex.market.net.request;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.syrimex.market.model.AppInfo;
import com.syrimex.market.model.DeveloperInfo;
import com.syrimex.market.net.SelroVanListRequest;
import com.syrimex.market.net.ResponseListener;
import com.syrimex.market.net.response.BaseResponse;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class DeveloperRequest extends SelroVanListRequest {
	@SerializedName("packageName")
	private String packageName;
	
	public DeveloperRequest(Context context, String packageName, ResponseListener callback) {
		super(context, "app.same.developer", callback);
		this.packageName = packageName;
	}

	@Override
	public final Object parseResponse(String responseString) throws JSONException {
		// The ObjectParser builds data with DeveloperInfo.parseJson. The filtering below casts
		// data back to DeveloperInfo and runs only when data and its appInfos are non-null and
		// appInfos has items.
		BaseResponse baseResponse = BaseResponse.parseObject(
				responseString, new BaseResponse.ObjectParser() {
					@Override
					public Object parse(JSONObject jsonObject) throws JSONException {
						return DeveloperInfo.parseJson(jsonObject);
					}
				});
		
		// 排除当前应用
		if (baseResponse.data != null 
				&& ((DeveloperInfo) baseResponse.data).appInfos != null
				&& ((DeveloperInfo) baseResponse.data).appInfos.hasItems() ) {
			// Entries are removed through the iterator, so removing while walking the list does
			// not throw ConcurrentModificationException.
			Iterator<AppInfo> it = ((DeveloperInfo) baseResponse.data).appInfos.list.iterator();
			while ( it.hasNext() ) {
	            AppInfo info = it.next();
	            // An app matches when its category field equals the requested package name, and
	            // equals on the field makes a null category a non-match.
	            if (packageName.equals(info.category)) {
	                it.remove();
	            }
	        }
		}
		
		return baseResponse;
	}
}
