/*
 * Asks the "appset" endpoint, with subType set.favorite.users, for the accounts that have
 * favorited one app set, and turns the reply into a list of AccountInfo. The constructor stores
 * the set id, which is sent as "id" next to the fixed subType. parseResponse first unwraps the
 * standard response's data object and then parses each list element from it.
 */
package com.syrimex.market.net.request;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.syrimex.market.feature.account.AccountInfo;
import com.syrimex.market.net.SelroVanListRequest;
import com.syrimex.market.net.ResponseListener;
import com.syrimex.market.net.response.AppListResponse;
import com.syrimex.market.net.response.BaseResponse;
import com.syrimex.market.util.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

// 已经收藏应用集的用户列表
public class AppSetFavoritePersonRequest extends SelroVanListRequest<AppListResponse<AccountInfo>> {
    /**
     * Fixed at construction; this value picks the operation within the shared "appset" endpoint
     * name passed to super.
     */
    @SerializedName("subType")
    private String subType = "set.favorite.users";
    @SerializedName("id")
    private int appSetId;
    public AppSetFavoritePersonRequest(Context context, int appSetId, ResponseListener listener) {
        super(context, "appset", listener);
        this.appSetId = appSetId;
    }

    @Override
    public final AppListResponse<AccountInfo> parseResponse(String responseString) throws JSONException {
        // The trailing .data drops the BaseResponse wrapper, so callers get the AppListResponse
        // directly; each element inside it is built by AccountInfo.fromJson.
        return BaseResponse.parseObject(responseString, new BaseResponse.ObjectParser<AppListResponse<AccountInfo>>() {
            @Override
            public AppListResponse<AccountInfo> parse(JSONObject dataJsonObject) throws JSONException {
                return AppListResponse.parseList(dataJsonObject, new JsonUtil.JsonParser<AccountInfo>() {
                    @Override
                    public AccountInfo parse(JSONObject jsonObject) throws JSONException {
                        return AccountInfo.fromJson(jsonObject);
                    }
                });
            }
        }).data;
    }
}
