/*
 * Requests one feature's app list through ShowListRequest and parses each entry with
 * AppInfo.parseDetail. If filterHidden is set, parseResponse then drops every app whose category
 * names an installed package and records a "hidden" filter event for each app it drops.
 */
package com.syrimex.market.net.request;

import android.content.Context;

import com.syrimex.market.log.StatFactory;
import com.syrimex.market.model.AppInfo;
import com.syrimex.market.net.Ignored;
import com.syrimex.market.net.ResponseListener;
import com.syrimex.market.net.response.AppListResponse;
import com.syrimex.market.util.JsonUtil;
import com.syrimex.market.util.PackageUtil;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 专题应用列表请求
 */
public class FeatureAppListRequest extends ShowListRequest {
    @Ignored
    public transient boolean filterHidden;

    public FeatureAppListRequest(Context context, int featureId, ResponseListener<AppListResponse<AppInfo>> listener) {
        super(context, "feature", featureId, listener);
    }

    @Override
    public final Object parseResponse(String responseString) throws JSONException {
        AppListResponse response = AppListResponse.parseList(responseString, new JsonUtil.JsonParser() {
            @Override
            public Object parse(JSONObject jsonObject) throws JSONException {
                return AppInfo.parseDetail(jsonObject);
            }
        });

        // 隐藏应用
        if (filterHidden && response != null && response.apps != null && response.apps.size() > 0) {
            // Removal goes through the iterator, not the list, so the walk does not throw
            // ConcurrentModificationException.
            Iterator iterator = response.apps.iterator();
            while (iterator.hasNext()) {
                AppInfo appInfo = (AppInfo) iterator.next();
                if (PackageUtil.isPackageInstalled(appContext, appInfo.category)) {
                    // The event is built and submitted before the app is removed, with its
                    // category and appId.
                    StatFactory.createFilterEvent("hidden").setCategory(appInfo.category).setAppId(appInfo.appId).submit(appContext);
                    iterator.remove();
                }
            }
        }

        return response;
    }
}
