/*
 * Asks the "appset" endpoint for the sets related to one app set, with subType fixed to
 * "set.related.list". The reply is unwrapped in two layers: BaseResponse.parseObject hands the
 * inner object to AppListResponse.parseList, which builds each entry with AppSet.parseRelated.
 */
package com.syrimex.market.net.request;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.syrimex.market.model.AppSet;
import com.syrimex.market.net.SelroVanListRequest;
import com.syrimex.market.net.ResponseListener;
import com.syrimex.market.net.response.AppListResponse;
import com.syrimex.market.net.response.BaseResponse;
import com.syrimex.market.util.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

// 相关专题
public class RecommendByAppSetRequest extends SelroVanListRequest{
    /**
     * This is sent with every request, and it is the only value this class gives the subType key.
     */
    @SerializedName("subType") private String subType = "set.related.list";
    @SerializedName("appSetId") private int appSetId;

    public RecommendByAppSetRequest(Context context, int appSetId, ResponseListener<AppListResponse<AppSet>> listener) {
        super(context, "appset", listener);
        this.appSetId = appSetId;
    }

    @Override
    public final Object parseResponse(String content) throws JSONException {
        BaseResponse<AppListResponse<AppSet>> response = BaseResponse.parseObject(content, new BaseResponse.ObjectParser() {
            @Override
            public Object parse(JSONObject json) throws JSONException {
                return AppListResponse.parseList(json, new JsonUtil.JsonParser() {
                    @Override
                    public Object parse(JSONObject object) throws JSONException {
                        return AppSet.parseRelated(object);
                    }
                });
            }
        });
        // Only the inner AppListResponse is returned, so the listener gets the list without the
        // outer BaseResponse wrapper.
        return response.data;
    }
}
