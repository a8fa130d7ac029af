/*
 * Asks "recommendlist" for recommended apps, uploading the channel and the category value of each
 * non-system app on the device, and parses the reply into detailed AppInfo entries. Paging runs
 * through indexStart and size. When hideFiltered is set, parseResponse removes every returned app
 * whose category value PackageUtil reports as installed, and submits a "hidden" filter stat for
 * each one it removes.
 */
package com.syrimex.market.net.request;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.syrimex.market.AppInitializer;
import com.syrimex.market.download.LocalAppDao;
import com.syrimex.market.download.LocalAppInfo;
import com.syrimex.market.log.StatFactory;
import com.syrimex.market.model.AppInfo;
import com.syrimex.market.net.SelroVanRequest;
import com.syrimex.market.net.Ignored;
import com.syrimex.market.net.NullSafeJsonArray;
import com.syrimex.market.net.Param;
import com.syrimex.market.net.ResponseListener;
import com.syrimex.market.net.response.AppListResponse;
import com.syrimex.market.util.JsonUtil;
import com.syrimex.market.util.PackageUtil;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecommendAppRequest extends SelroVanRequest {
    @SerializedName("showPlace")
    @Param
    private String showPlace = "feature";
    /**
     * showPlace "feature", distinctId 9201 and version 1 are fixed defaults; no constructor
     * argument changes them.
     */
    @SerializedName("distinctId")
    @Param
    private int distinctId = 9201;
    @SerializedName("version")
    @Param
    private int version = 1;
    @SerializedName("forCache")
    private boolean forCache = false;

    @SerializedName("channel")
    @Param
    private String channel;
    @SerializedName("packages")
    @Param
    private JSONArray packages;
    /**
     * indexStart is public so a caller can move the page start; size stays at 20.
     */
    @SerializedName("indexStart")
    @Param
    public int indexStart = 0;
    @SerializedName("size")
    @Param
    private int size = 20;

    @Ignored
    public transient boolean hideFiltered;

    public RecommendAppRequest(Context context, ResponseListener<AppListResponse<AppInfo>> responseListener) {
        super(context, "recommendlist", responseListener);
        // The channel is read from appContext, the inherited context field that the rest of this
        // class also uses.
        this.channel = AppInitializer.getChannel(appContext);
        this.packages = new NullSafeJsonArray();
        // Null entries are skipped. A null or empty result leaves packages as an empty array
        // rather than null.
        ArrayList<LocalAppInfo> items = LocalAppDao.getNonSystemApps(appContext, null);
        if (items != null && items.size() > 0) {
            for (LocalAppInfo item : items) {
                if (item != null) {
                    packages.put(item.toAppItem().category);
                }
            }
        }
    }

    @Override
    public final Object parseResponse(String response) throws JSONException {
        AppListResponse<AppInfo> allListResponse = AppListResponse.parseList(response, new JsonUtil.JsonParser() {
            @Override
            public final Object parse(JSONObject json) throws JSONException {
                return AppInfo.parseDetail(json);
            }
        });

        // 移除本地已安装的应用，并发送过滤统计
        if (hideFiltered && allListResponse != null && allListResponse.items != null && allListResponse.items.size() > 0) {
            Iterator<AppInfo> iterator = allListResponse.items.iterator();
            while (iterator.hasNext()) {
                AppInfo appInfo = iterator.next();
                if (PackageUtil.isPackageInstalled(appContext, appInfo.category)) {
                    // Each removed app is reported with its category value as the package name and
                    // with its app id before it is taken out of the list.
                    StatFactory.createFilterEvent("hidden").withPackageName(appInfo.category).withAppId(appInfo.appId).submit(appContext);
                    iterator.remove();
                }
            }
        }

        return allListResponse;
    }
}
