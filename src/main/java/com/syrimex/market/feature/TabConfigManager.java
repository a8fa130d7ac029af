/*
 * Holds the main tab and second tab configurations in a process-wide singleton, restoring both
 * from preferences on creation and keeping memory and preferences in step when a config is
 * applied. The refresh callbacks pass network results to the apply methods, and a null config
 * clears both the field and the stored string. Applying a main config that is neither empty nor
 * disabled also starts downloads of each tab's normal and checked icons with Sketch.
 */
package com.syrimex.market.feature;


import android.content.Context;
import android.text.TextUtils;

import com.syrimex.market.PrefsHelper;
import com.syrimex.market.model.TabIcon;
import com.syrimex.market.net.response.ActivityPeriod;
import com.syrimex.market.net.response.BaseResponse;
import com.syrimex.market.net.response.MainTabConfig;

import me.evdanor.sketch.request.DownloadListener;

import org.json.JSONException;
import org.json.JSONObject;

public class TabConfigManager {
    /**
     * volatile lets the double-checked lock in getInstance publish a fully constructed instance to
     * other threads.
     */
    private static volatile TabConfigManager instance;
    public Context appContext;

    public MainTabConfig mainTabConfig;
    public ActivityPeriod secTabConfig;

    private TabConfigManager(Context context) {
        // Only the application context is kept, so the singleton does not hold on to the context
        // it was given.
        this.appContext = context.getApplicationContext();

        // Both configs are loaded synchronously from preferences before the first getInstance call
        // returns.
        loadMainTabConfig();
        loadSecTabConfig();
    }

    /**
     * Only the first caller's context is used; contexts passed later are ignored.
     */
    public static TabConfigManager getInstance(Context context) {
        if (instance == null) {
            synchronized (TabConfigManager.class) {
                if (instance == null) {
                    instance = new TabConfigManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * An absent, empty or unparseable stored string ends in applyMainTabConfig(null), which also
     * erases the stored string, so a corrupt cache is dropped rather than parsed again next time.
     */
    public final void loadMainTabConfig() {
        String json = PrefsHelper.getString2(appContext, null, "KEY_MAIN_TAB_LIST_JSON", null);
        if (!TextUtils.isEmpty(json)) {
            try {
                BaseResponse tabListResponse =
                        BaseResponse.parseObject(json, new BaseResponse.ObjectParser() {
                            @Override
                            public Object parse(JSONObject jsonObject) throws JSONException {
                                return MainTabConfig.parse(jsonObject);
                            }
                        });
                // Applying the parsed config rewrites the stored JSON when the config carries it
                // and starts the icon downloads again.
                applyMainTabConfig((MainTabConfig) tabListResponse.data);
                return;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        applyMainTabConfig(null);
    }

    public final void loadSecTabConfig() {
        String json = PrefsHelper.getString2(appContext, null, "KEY_SEC_TAB_CONFIG_JSON", null);
        if (!TextUtils.isEmpty(json)) {
            try {
                BaseResponse tabListResponse =
                        BaseResponse.parseObject(json, new BaseResponse.ObjectParser() {
                            @Override
                            public Object parse(JSONObject jsonObject) throws JSONException {
                                return ActivityPeriod.parse(jsonObject);
                            }
                        });

                applySecTabConfig((ActivityPeriod) tabListResponse.data);
                return;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        applySecTabConfig(null);
    }

    /**
     * Package-private so the refresh callbacks can apply network results. The JSON is stored only
     * when the config carries one, so a config without it replaces the field but keeps the earlier
     * stored string.
     */
    void applyMainTabConfig(MainTabConfig tabConfig) {
        if (tabConfig == null) {
            PrefsHelper.putString(appContext, null, "KEY_MAIN_TAB_LIST_JSON", null);
            mainTabConfig = null;
            return;
        }

        if (tabConfig.json != null) {
            PrefsHelper.putString(appContext, null, "KEY_MAIN_TAB_LIST_JSON", tabConfig.json);
        }
        mainTabConfig = tabConfig;

        // Empty or disabled configs are still kept in memory and stored, but their icons are not
        // fetched.
        if (tabConfig.isEmpty() || tabConfig.isDisabled()) {
            return;
        }

        // Preload the tab icons into the image cache
        for (TabIcon iconInfo : tabConfig.tabIcons) {
            me.evdanor.sketch.Sketch.with(appContext).download(iconInfo.normalIconUrl, (DownloadListener) null).start();
            me.evdanor.sketch.Sketch.with(appContext).download(iconInfo.checkedIconUrl, (DownloadListener) null).start();
        }
    }

    /**
     * Null clears the stored string and the field; otherwise the title is stored, when present,
     * under the second tab key and the field is replaced.
     */
    void applySecTabConfig(ActivityPeriod tabListResponse) {
        if (tabListResponse == null) {
            PrefsHelper.putString(appContext, null, "KEY_SEC_TAB_CONFIG_JSON", null);
            secTabConfig = null;
            return;
        }

        if (tabListResponse.title != null) {
            PrefsHelper.putString(appContext, null, "KEY_SEC_TAB_CONFIG_JSON", tabListResponse.title);
        }
        secTabConfig = tabListResponse;
    }
}
