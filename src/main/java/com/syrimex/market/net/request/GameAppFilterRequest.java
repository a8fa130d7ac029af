/*
 * Sends a list of package names as "app.games" and reads the reply into a string list through
 * JsonUtil.toStringList.
 */
package com.syrimex.market.net.request;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.syrimex.market.net.SelroVanRequest;
import com.syrimex.market.net.NullSafeJsonArray;
import com.syrimex.market.net.ResponseListener;
import com.syrimex.market.util.JsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 根据所给包名列表，从中筛选出游戏应用
 */
public class GameAppFilterRequest extends SelroVanRequest {
    @SerializedName("packageNames")
    private JSONArray packageNames;

    public GameAppFilterRequest(Context context, List<String> packageNames, ResponseListener<ArrayList<String>> listener) {
        super(context, "app.games", listener);
        // A null list leaves packageNames null, while an empty list gives an empty array. Input
        // order and duplicates are kept as they are.
        if (packageNames != null) {
            this.packageNames = new NullSafeJsonArray();
            for (String packageName : packageNames) {
                this.packageNames.put(packageName);
            }
        }
    }

    @Override
    public final Object parseResponse(String responseString) throws JSONException {
        // The whole response body is treated as the array itself, not as a field inside an object.
        return JsonUtil.toStringList(new NullSafeJsonArray(responseString));
    }
}
