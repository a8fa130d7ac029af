/*
 * Requests the recommendations for a blank page from "app.blankpage.recommend", with no parameters
 * of its own, and parses them into brief AppInfo entries. It then prunes the list by the same
 * PackageManager check on each entry's category field that the related-app request uses.
 */
package com.syrimex.market.net.request;

import android.content.Context;
import android.content.pm.PackageManager;

import com.syrimex.market.model.AppInfo;
import com.syrimex.market.net.SelroVanRequest;
import com.syrimex.market.net.ResponseListener;
import com.syrimex.market.net.response.AppListResponse;
import com.syrimex.market.util.JsonUtil;
import com.syrimex.market.util.PackageUtil;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

// 空白页推荐
public class RecommendByNullRequest extends SelroVanRequest{
    public RecommendByNullRequest(Context context, ResponseListener<AppListResponse<AppInfo>> listener) {
        super(context, "app.blankpage.recommend", listener);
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
                // Because the size is checked on each pass, the list never drops below three. For
                // example, with four items that all pass the check, only the first is removed.
                if (PackageUtil.isPackageAvailable(pm, app.category) && response.items.size() > 3) {
                    iterator.remove();
                }
            }
        }
        return response;
    }
}
