/*
 * Tells page script whether to load app icons and opens a full-screen viewer for a set of image
 * urls, logging a news item click stat for image views and for downloads.
 */
package com.syrimex.market.feature.jsbridge2;

import android.content.Context;
import android.text.TextUtils;

import com.syrimex.market.PrefsHelper;
import com.syrimex.market.R;
import com.syrimex.market.activity.ImageViewerActivity;
import com.syrimex.market.feature.jsbridge.api.TagClickCallback;
import com.syrimex.market.log.StatFactory;
import com.syrimex.market.net.NullSafeJsonArray;
import com.syrimex.market.net.NullSafeJsonObject;
import com.syrimex.market.util.NetworkUtils;
import com.syrimex.market.util.ToastUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ImageBridge implements TagClickCallback {

    private Context context;

    public ImageBridge(Context context) {
        this.context = context;
    }

    /**
     * Returns 0 on Wi-Fi, or off Wi-Fi when the checkbox_load_app_icon preference is on (it
     * defaults to on); returns 1 only off Wi-Fi with that preference off.
     */
    public final int getIconLoadMode() {
        int mode = 0;
        if (NetworkUtils.isWifiConnected(context)) {
            mode = 0;
        } else {
            if (PrefsHelper.getBoolean2(context, null, "checkbox_load_app_icon", true)) {
                mode = 0;
            } else {
                mode = 1;
            }
        }
        return mode;
    }

    /**
     * json must hold a urls value whose text parses as a JSON array of strings; index is passed to
     * the viewer unchanged. Any parse failure and an empty json show the same error toast, and the
     * img click stat is sent in every case.
     */
    public final void showImages(String json, int index) {
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject jsonObject = new NullSafeJsonObject(json);
                JSONArray jsonArray = new NullSafeJsonArray(jsonObject.getString("urls"));
                String[] urls = new String[jsonArray.length()];
                for (int i = 0; i < jsonArray.length(); i++) {
                    urls[i] = jsonArray.getString(i);
                }
                ImageViewerActivity.startWithArray(context, urls, index);
            } catch (Exception e) {
                ToastUtils.show(context, R.string.toast_BigImage_paramsError);
            }
        } else {
            ToastUtils.show(context, R.string.toast_BigImage_paramsError);
        }
        StatFactory.createEventBuilderWithParam("news_item_click", "news_item", "img")
                .send(context);
    }

    public final void reportDownloadClick() {
        StatFactory.createEventBuilderWithParam("news_item_click", "news_item", "down")
                .send(context);
    }

}
