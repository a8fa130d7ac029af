/*
 * Lists a user's app sets through "appset", either the ones the user created or the ones saved as
 * favourites, as chosen by subType. The reply is parsed in two layers, BaseResponse.parseObject
 * around AppListResponse.parseListFromJson with AppSet.parse for each item, and then every
 * returned set is flagged by the list it came from.
 */
package com.syrimex.market.net.request;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.syrimex.market.model.AppSet;
import com.syrimex.market.net.SelroVanRequest;
import com.syrimex.market.net.Ignored;
import com.syrimex.market.net.ResponseListener;
import com.syrimex.market.net.response.AppListResponse;
import com.syrimex.market.net.response.BaseResponse;
import com.syrimex.market.util.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class UserAppSetListRequest extends SelroVanRequest<AppListResponse<AppSet>> {

    @Ignored
    public boolean selectable;
    @SerializedName("subType")
    private String subType;
    @SerializedName("userName")
    private String userName;

    /**
     * @param user     用户名字
     * @param isMyself true: 获取该用户创建的; false: 获取该用户收藏的
     */
    public UserAppSetListRequest(Context context, String user, boolean isMyself, ResponseListener listener) {
        super(context, "appset", listener);
        // Example: isMyself=false gives "set.favorites.byusername".
        this.subType = isMyself ? "set.list.byusername" : "set.favorites.byusername";
        this.userName = user;
    }

    @Override
    public final AppListResponse<AppSet> parseResponse(String responseString) throws JSONException {
        BaseResponse<AppListResponse<AppSet>> response = BaseResponse.parseObject(responseString, new BaseResponse.ObjectParser<AppListResponse<AppSet>>(){
            @Override
            public AppListResponse<AppSet> parse(JSONObject json) throws JSONException {
                return AppListResponse.parseListFromJson(json, new JsonUtil.JsonParser<AppSet>() {
                    @Override
                    public AppSet parse(JSONObject json) throws JSONException {
                        return AppSet.parse(json);
                    }
                });
            }
        });
        AppListResponse<AppSet> result = response.data;
        if (result != null && result.items != null && result.items.size() > 0) {
            // This literal must stay equal to the one in the constructor: created sets get
            // hot=true and favourites get recommended=true, while a null or empty item list skips
            // the loop.
            boolean group = "set.list.byusername".equals(subType);
            for (AppSet appSet : result.items) {
                if (group) {
                    appSet.hot = true;
                } else {
                    appSet.recommended = true;
                }
            }
        }
        return result;
    }
}
