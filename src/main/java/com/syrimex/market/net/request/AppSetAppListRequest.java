/*
 * Lists the apps in one app set through "appset" with sub-type "set.items.list" and the set id.
 * The reply is unwrapped through BaseResponse.parseObject and AppListResponse.parse, and only the
 * inner list is returned, not the wrapper.
 */
package com.syrimex.market.net.request;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.syrimex.market.model.AppInfo;
import com.syrimex.market.net.SelroVanListRequest;
import com.syrimex.market.net.ResponseListener;
import com.syrimex.market.net.response.AppListResponse;
import com.syrimex.market.net.response.BaseResponse;
import com.syrimex.market.util.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class AppSetAppListRequest extends SelroVanListRequest {

    @SerializedName("id")
    private int setId;
    @SerializedName("subType")
    private String subType="set.items.list";

    public AppSetAppListRequest(Context context, int setId,
            ResponseListener responseListener) {
        super(context, "appset", responseListener);
        this.setId = setId;
    }

	@Override
	public final Object parseResponse(String response) throws JSONException {
		// The list sits under the wrapper's data object. So it is parsed in two levels: the
		// BaseResponse first, then each item via AppInfo.parseBrief.
		BaseResponse<AppListResponse<AppInfo>> baseData = BaseResponse
				.parseObject(response,
						new BaseResponse.ObjectParser<AppListResponse<AppInfo>>() {
							@Override
							public AppListResponse<AppInfo> parse(
									JSONObject data) throws JSONException {
								// This AppListResponse.parse overload takes the data object
								// already taken out of the wrapper rather than the raw response
								// text.
								return AppListResponse.parse(data,
										new JsonUtil.JsonParser() {
											@Override
											public Object parse(
													JSONObject jsonObject)
													throws JSONException {
												return AppInfo
														.parseBrief(jsonObject);
											}
										});
							}
						});
		// Only data is returned, so the wrapper's other fields do not reach the caller.
		return baseData.data;
	}
}
