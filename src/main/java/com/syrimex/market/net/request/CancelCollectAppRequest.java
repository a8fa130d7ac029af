/*
 * Removes apps from favorites through "favorites.del". It sends a ticket and a "packages" array
 * built from AppInfo objects, and the reply is parsed for status only. Both constructors store the
 * ticket and then send their apps through fillPackages, so the array is always built the same way.
 */
package com.syrimex.market.net.request;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.syrimex.market.model.AppInfo;
import com.syrimex.market.net.SelroVanRequest;
import com.syrimex.market.net.NullSafeJsonArray;
import com.syrimex.market.net.NullSafeJsonObject;
import com.syrimex.market.net.ResponseListener;
import com.syrimex.market.net.response.BaseResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CancelCollectAppRequest extends SelroVanRequest<BaseResponse> {

    @SerializedName("ticket")
    private String ticket;
    /**
     * Null when the app list is null or empty.
     */
    @SerializedName("packages")
    private JSONArray packages;

    public CancelCollectAppRequest(Context context, String ticket, List<AppInfo> appList, ResponseListener<BaseResponse> listener) {
        super(context, "favorites.del", listener);
        this.ticket = ticket;
        fillPackages(appList);
    }

    /**
     * Wraps the one AppInfo in a list of size one so it follows the same fillPackages path as the
     * list constructor.
     */
    public CancelCollectAppRequest(Context context, String ticket, AppInfo appInfo, ResponseListener<BaseResponse> listener) {
        super(context, "favorites.del", listener);
        this.ticket = ticket;
        List<AppInfo> appList = new ArrayList<AppInfo>(1);
        Collections.addAll(appList, appInfo);
        fillPackages(appList);
    }

    /**
     * Each AppInfo becomes one object: packageName from category, versionCode from categoryId,
     * time from time and msg from updateMsgText.
     */
    private void fillPackages(List<AppInfo> appList) {
        if (appList != null && appList.size() > 0) {
            packages = new NullSafeJsonArray();
            // The try encloses the whole loop, so a JSONException stops the remaining apps, while
            // objects already put stay in packages.
            try {
                for (AppInfo appInfo : appList) {
                    JSONObject nullSafeJsonObject = new NullSafeJsonObject();
                    nullSafeJsonObject.put("packageName", appInfo.category);
                    nullSafeJsonObject.put("versionCode", appInfo.categoryId);
                    nullSafeJsonObject.put("time", appInfo.time);
                    nullSafeJsonObject.put("msg", appInfo.updateMsgText);

                    packages.put(nullSafeJsonObject);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public final BaseResponse parseResponse(String responseString) throws JSONException {
        // Only the status of the reply is read; there is no data object to parse.
        return BaseResponse.parseStatus(responseString);
    }
}
