/*
 * Requests the apps a user has liked under "like.apps.list" and parses each list element into an
 * AppLike.
 */
package com.syrimex.market.net.request;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.syrimex.market.model.AppLike;
import com.syrimex.market.net.SelroVanListRequest;
import com.syrimex.market.net.ResponseListener;
import com.syrimex.market.net.response.AppListResponse;
import com.syrimex.market.util.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class UserLikeAppListRequest extends SelroVanListRequest {
    /**
     * Serialized under the key "userName"; it is the only field this request adds.
     */
    @SerializedName("userName")
    private String userName;

    public UserLikeAppListRequest(Context context, String userName, ResponseListener responseListener) {
        super(context, "like.apps.list", responseListener);
        this.userName = userName;
    }

    @Override
    public final Object parseResponse(String responseString) throws JSONException {
        // parseListFromString takes the raw reply string directly, with no BaseResponse layer
        // around it.
        return AppListResponse.parseListFromString(responseString, new JsonUtil.JsonParser() {
            @Override
            public final Object parse(JSONObject jsonObject) throws JSONException {
                return AppLike.fromJson(jsonObject);
            }
        });
    }
}
