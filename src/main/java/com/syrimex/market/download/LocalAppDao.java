package com.syrimex.market.download;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.syrimex.market.PrefsHelper;
import com.syrimex.market.sql.CursorWrapper;
import com.syrimex.market.sql.SqlInserter;
import com.syrimex.market.sql.SqlQuerier;
import com.syrimex.market.sql.SqlUpdater;
import com.syrimex.market.sql.UriSelection;
import com.syrimex.market.model.AppInfo;

import java.util.ArrayList;

public final class LocalAppDao {

    /**
     * Class-locked so inserts through here don't interleave. Takes the installed app as
     * PackageUtil gives it (packageName, appName, versionCode, versionName, size); every update
     * column starts out empty or 0.
     */
    public static synchronized Uri insertLocalApp(Context context, AppInfo appItem) {
        SqlInserter packageInfo = new SqlInserter(LocalAppInfo.localUri);
        packageInfo.put("app_name", appItem.appName);
        packageInfo.put("package_name", appItem.packageName);
        packageInfo.put("size", appItem.size);
        packageInfo.put("version_code", appItem.versionCode);
        // version_name is never stored as null.
        packageInfo.put("version_name", appItem.versionName == null ? "" : appItem.versionName);
        packageInfo.put("current_md5", "");
        packageInfo.put("local_pubkey_hash", appItem.serviceStatus);
        packageInfo.put("last_modified_time", appItem.timeStamp);
        packageInfo.put("update_app_id", 0);
        packageInfo.put("update_size", 0);
        packageInfo.put("update_time_server", appItem.signature);
        packageInfo.put("update_version_code", 0);
        packageInfo.put("update_version_name", "");
        packageInfo.put("update_download_url", "");
        packageInfo.put("update_description", "");
        packageInfo.put("update_pubkey_hash", "");
        packageInfo.put("update_icon_url", "");
        packageInfo.put("increment_update_download_url", "");
        packageInfo.put("increment_update_send_crc", 0);
        packageInfo.put("increment_update_new_apk_md5", "");
        packageInfo.put("increament_update_size", 0);
        packageInfo.put("skip_increment_update", 0);
        packageInfo.put("is_update", 0);
        packageInfo.put("is_ignored_update", 0);
        packageInfo.put("ignore_update_forever", 0);
        packageInfo.put("auto_update", appItem.isFree ? 1 : 0);
        // installed carries the system-app flag, the same field toAppItem fills from
        // is_system_app.
        packageInfo.put("is_system_app", appItem.installed ? 1 : 0);
        packageInfo.put("is_xpk", 0);
        if (!appItem.installed && PrefsHelper.getBoolean2(context, null, "auto_all_update", false)) {
            // 非系统应用且开启了全部自动更新时，打开该应用的自动更新
            packageInfo.put("auto_update", 1);
        }

        return packageInfo.insert(context);
    }

    /**
     * Returns 0 rather than throwing when the URI, context or resolver is missing; otherwise the
     * count of rows deleted, which removeRecorded uses to decide whether to clear the stored
     * version.
     */
    public static int deleteLocalApp(Context context, String packageName) {
        UriSelection packageInfo = new UriSelection(LocalAppInfo.localUri);
        packageInfo.where = String.format("%s=?", "package_name");
        packageInfo.whereArgs = new String[]{packageName};
        if (packageInfo.uri == null) {
            Log.e("SqlDeleter", "uri is null");
            return 0;
        }
        if (context == null) {
            Log.e("SqlDeleter", String.format("context is null. %s", packageInfo.describe()));
            return 0;
        }
        ContentResolver contentResolver = context.getContentResolver();
        if (contentResolver == null) {
            Log.e("SqlDeleter", String.format("can't get contentResolver. %s", packageInfo.describe()));
            return 0;
        }
        return contentResolver.delete(packageInfo.uri, packageInfo.where, packageInfo.whereArgs);
    }

    public static int updateIgnoreFlags(Context context, String packageName,
            boolean ignore, boolean ignoreForever) {
        // Both flags are written together; the result is the number of matching rows updated.
        SqlUpdater packageInfo = new SqlUpdater(LocalAppInfo.localUri).put("is_ignored_update", ignore ? 1 : 0)
                .put("ignore_update_forever", ignoreForever ? 1 : 0);
        packageInfo.where = String.format("%s=?", "package_name");
        packageInfo.whereArgs = new String[]{packageName};
        return packageInfo.update(context);
    }

    public static LocalAppInfo findLocalApp(Context context, String packageName) {
        SqlQuerier packageInfo = new SqlQuerier(LocalAppInfo.localUri);
        packageInfo.where = "package_name=?";
        packageInfo.selectionArgs = new String[]{packageName};
        // The loader reads the incremental-update switch for every row it maps.
        return packageInfo.query(context, new LocalAppLoader(context));
    }

    public static ArrayList<LocalAppInfo> getAllLocalApps(Context context) {
        SqlQuerier packageInfo = new SqlQuerier(LocalAppInfo.localUri);
        return packageInfo.queryAll(context, new LocalAppLoader(context));
    }

    public static ArrayList<LocalAppInfo> getNonSystemApps(Context context, String sortOrder) {
        SqlQuerier packageInfo = new SqlQuerier(LocalAppInfo.localUri);
        packageInfo.where = String.format("%s=? AND %s!=?", "is_system_app", "package_name");
        // The market's own package is left out, as in getUpdatableApps and getAutoUpdatableApps.
        packageInfo.selectionArgs = new String[]{"0", "com.syrimex.market"};
        packageInfo.sortOrder = sortOrder;
        return packageInfo.queryAll(context, new LocalAppLoader(context));
    }

    public static ArrayList<LocalAppInfo> getUpdatableApps(Context context, String sortOrder) {
        // Returns null, not an empty list, unless DownloadHelper.isFeatureDisabled is true; the
        // next two methods open with the same guard.
        if (!DownloadHelper.isFeatureDisabled(context)) {
            return null;
        }

        SqlQuerier packageInfo = new SqlQuerier(LocalAppInfo.localUri);
        // Updatable means is_update 1 and neither ignore flag set.
        packageInfo.where = String.format("%s=? AND %s=? AND %s=? AND %s!=?",
                "is_update", "is_ignored_update", "ignore_update_forever", "package_name");
        packageInfo.selectionArgs = new String[]{"1", "0", "0", "com.syrimex.market"};
        packageInfo.sortOrder = sortOrder;
        return packageInfo.queryAll(context, new LocalAppLoader(context));
    }

    public static ArrayList<LocalAppInfo> getNotIgnoredForever(Context context) {
        if (!DownloadHelper.isFeatureDisabled(context)) {
            return null;
        }

        SqlQuerier packageInfo = new SqlQuerier(LocalAppInfo.localUri);
        packageInfo.where = String.format("%s=?", "ignore_update_forever");
        packageInfo.selectionArgs = new String[]{"0"};
        return packageInfo.queryAll(context, new LocalAppLoader(context));
    }

    public static ArrayList<LocalAppInfo> getAutoUpdatableApps(Context context) {
        if (!DownloadHelper.isFeatureDisabled(context)) {
            return null;
        }

        SqlQuerier packageInfo = new SqlQuerier(LocalAppInfo.localUri);
        // Like getUpdatableApps, further limited to auto_update 1, and unsorted.
        packageInfo.where = String.format("%s=? AND %s=? AND %s=? AND %s=? AND %s!=?",
                "is_update", "auto_update", "is_ignored_update", "ignore_update_forever", "package_name");
        packageInfo.selectionArgs = new String[]{"1", "1", "0", "0", "com.syrimex.market"};
        return packageInfo.queryAll(context, new LocalAppLoader(context));
    }

    public static boolean hasLocalApp(Context context, String packageName) {
        SqlQuerier packageInfo = new SqlQuerier(LocalAppInfo.localUri);
        packageInfo.where = String.format("%s=?", "package_name");
        packageInfo.selectionArgs = new String[]{packageName};
        return packageInfo.count(context) > 0;
    }

    public static final class LocalAppLoader implements SqlQuerier.SqlRowMapper<LocalAppInfo> {

        private Context appContext;

        public LocalAppLoader(Context context) {
            // Holds the application context so the mapper doesn't keep a shorter-lived context
            // alive.
            appContext = context.getApplicationContext();
        }

        @Override
        public LocalAppInfo toLocalApp(CursorWrapper cursor) {
            LocalAppInfo localApp = LocalAppInfo.fromCursor(cursor);
            // 增量更新开关关闭时，清除增量更新大小和下载地址
            if (!PrefsHelper.getBoolean2(appContext, null, "switch_open_iu_update", true)) {
                LocalAppInfo appItem = localApp;
                appItem.toAppItem().versionCode = 0;
                appItem.toAppItem().md5 = "";

            }
            return localApp;
        }
    }
}
