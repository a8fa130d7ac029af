/*
 * Sends the package and version of locally known apps to "client.currentApk" and receives a list
 * of AppInfo. The constructor turns the LocalAppInfo list into a JSON array. parseResponse reads
 * the list straight from the raw string, not through BaseResponse.parseObject, and replaces
 * entries that have no package name with null.
 */
package com.syrimex.market.net.request;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.syrimex.market.download.LocalAppInfo;
import com.syrimex.market.model.AppInfo;
import com.syrimex.market.net.SelroVanRequest;
import com.syrimex.market.net.NullSafeJsonArray;
import com.syrimex.market.net.NullSafeJsonObject;
import com.syrimex.market.net.ResponseListener;
import com.syrimex.market.net.response.AppListResponse;
import com.syrimex.market.util.JsonUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppVersionRequest extends SelroVanRequest<AppListResponse<AppInfo>> {
    /**
     * Left null when the input list is null or empty.
     */
    @SerializedName("packages")
    private JSONArray packages ;
    public AppVersionRequest(Context context, ArrayList<LocalAppInfo> list, ResponseListener<AppListResponse<AppInfo>> listener) {
        super(context, "client.currentApk", listener);

        // A null or empty list builds no array, so packages stays null.
        if(list!=null && list.size()>0) {
            packages = new NullSafeJsonArray();
            for (LocalAppInfo info:list){
                // Null entries are skipped and add nothing to the array.
                if(info!=null) {
                    try {
                        JSONObject temp = new NullSafeJsonObject();
                        // The value under "package" comes from toAppItem().category and the value
                        // under "versionCode" from toAppItem().likeCount, with toAppItem() called
                        // once for each key.
                        temp.put("package", info.toAppItem().category);
                        temp.put("versionCode", info.toAppItem().likeCount);
                        // The object is added only after both puts succeed, so a failed entry
                        // never leaves a half-filled object in the array.
                        packages.put(temp);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

        }
    }

    @Override
    public final AppListResponse<AppInfo> parseResponse(String responseString) throws JSONException {

        return AppListResponse.parseList(responseString, new JsonUtil.JsonParser<AppInfo>() {
            @Override
            public AppInfo parse(JSONObject jsonObject) throws JSONException {
                AppInfo appInfo = AppInfo.parseBrief(jsonObject);
                // 包名为空时置为null
                if (appInfo != null && TextUtils.isEmpty(appInfo.packageName)) {
                    appInfo = null;
                }
                return appInfo;
            }
        });
    }
}
