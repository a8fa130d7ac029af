package com.syrimex.market.util;

import android.content.Context;
import android.text.TextUtils;

import com.syrimex.market.PrefsHelper;
import com.syrimex.market.download.DownloadManager2;
import com.syrimex.market.download.LocalAppDao;
import com.syrimex.market.download.LocalAppInfo;
import com.syrimex.market.model.AppInfo;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Automatic updates. The packages chosen for them are kept, joined by ";", in the preference
 * "auto_update", so the choice survives rebuilding the local app records; on Wi-Fi their
 * updates are downloaded without asking.
 */
public final class AutoUpdateUtil {
    private static final String KEY_AUTO_UPDATE = "auto_update";

    public static void putPrefString(Context context, String key, String value) {
        PrefsHelper.putString(context, null, key, value);
    }

    /**
     * True when the package is chosen for automatic updates.
     */
    public static boolean isAutoUpdateEnabled(Context context, String packageName) {
        String packages = PrefsHelper.getString(context, null, KEY_AUTO_UPDATE, "");
        return !TextUtils.isEmpty(packages) && packageName != null
                && Arrays.asList(packages.split(";")).contains(packageName);
    }

    /**
     * Stores the packages that the local app records mark for automatic updates (isFree of their app item), before the
     * records are rebuilt from the installed apps.
     */
    public static void refreshAutoUpdateList(Context context) {
        ArrayList<LocalAppInfo> localApps = LocalAppDao.getAllLocalApps(context);
        if (localApps == null || localApps.isEmpty()) {
            return;
        }
        StringBuilder builder = new StringBuilder();
        for (LocalAppInfo info : localApps) {
            if (info.toAppItem().isFree) {
                if (builder.length() > 0) {
                    builder.append(";");
                }
                builder.append(info.toAppItem().category);
            }
        }
        putPrefString(context, KEY_AUTO_UPDATE, builder.toString());
    }

    /**
     * On Wi-Fi, downloads the updates of the apps chosen for automatic updates.
     */
    public static void startAutoUpdateIfAllowed(Context context) {
        if (!NetworkUtils.isWifiConnected(context)) {
            return;
        }
        ArrayList<LocalAppInfo> apps = LocalAppDao.getAutoUpdatableApps(context);
        if (apps == null) {
            return;
        }
        DownloadManager2 downloadManager = DownloadManager2.getInstance(context);
        for (LocalAppInfo info : apps) {
            AppInfo app = info.toAppItem();
            // Typed as an auto update (DownloadCache.resolveInfoType), so it ends in the Wi-Fi dialog.
            app.autoUpdate = true;
            downloadManager.startDownload2(app);
        }
    }
}
