/*
 * Requests apps related to one package and parses the reply into an AppListResponse of brief
 * AppInfo entries. The package name goes out under the "package" key. After parsing, parseResponse
 * drops entries that pass PackageUtil.isPackageAvailable on their category field, but it stops
 * dropping once only three items remain.
 */
package com.syrimex.market.net.request;

import android.content.Context;
import android.content.pm.PackageManager;

import com.google.gson.annotations.SerializedName;
import com.syrimex.market.model.AppInfo;
import com.syrimex.market.net.SelroVanListRequest;
import com.syrimex.market.net.ResponseListener;
import com.syrimex.market.net.response.AppListResponse;
import com.syrimex.market.util.JsonUtil;
import com.syrimex.market.util.PackageUtil;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

// 相关应用推荐
public class RecommendByAppRequest extends SelroVanListRequest{
    @SerializedName("package") private String packageName;

    public RecommendByAppRequest(Context context, String packageName, ResponseListener listener) {
        super(context, "app.list.relative", listener);
        this.packageName = packageName;
    }

    @Override
    public final Object parseResponse(String content) throws JSONException {
        AppListResponse<AppInfo> response = AppListResponse.parseArray(content, new JsonUtil.JsonParser() {
            @Override
            public Object parse(JSONObject json) throws JSONException {
                return AppInfo.parseBrief(json);
            }
        });
        if (response != null && response.hasData()) {
            Iterator<AppInfo> iterator = response.items.iterator();
            PackageManager pm = appContext.getPackageManager();
            while (iterator.hasNext()) {
                final AppInfo app = iterator.next();
                // The size test is read again on every pass, so removal stops at three items. For
                // example, with five items that all pass the check, the first two are dropped and
                // the last three are kept.
                if (PackageUtil.isPackageAvailable(pm, app.category) && response.items.size() > 3) {
                    iterator.remove();
                }
            }
        }
        return response;
    }
}
