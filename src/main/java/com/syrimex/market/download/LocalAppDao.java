/*
 * Data access for the installed-apps table behind LocalAppInfo.localUri. insertLocalApp writes a
 * row from an AppInfo; the other methods delete, update ignore flags, count, or query rows and
 * turn them into LocalAppInfo objects through LocalAppLoader. Several AppInfo fields are stored in
 * columns of unrelated meaning: installed into is_system_app, serviceStatus into local_pubkey_hash
 * and signature into update_time_server. LocalAppInfo.toAppItem maps them back the same way, so
 * the two must change together.
 */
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
        SqlInserter inserter = new SqlInserter(LocalAppInfo.localUri);
        inserter.put("app_name", appItem.appName);
        inserter.put("package_name", appItem.packageName);
        inserter.put("size", appItem.size);
        inserter.put("version_code", appItem.versionCode);
        // A null versionName is stored as an empty string.
        inserter.put("version_name", appItem.versionName == null ? "" : appItem.versionName);
        inserter.put("current_md5", "");
        inserter.put("local_pubkey_hash", appItem.serviceStatus);
        inserter.put("last_modified_time", appItem.timeStamp);
        inserter.put("update_app_id", 0);
        inserter.put("update_size", 0);
        inserter.put("update_time_server", appItem.signature);
        inserter.put("update_version_code", 0);
        inserter.put("update_version_name", "");
        inserter.put("update_download_url", "");
        inserter.put("update_description", "");
        inserter.put("update_pubkey_hash", "");
        inserter.put("update_icon_url", "");
        inserter.put("increment_update_download_url", "");
        inserter.put("increment_update_send_crc", 0);
        inserter.put("increment_update_new_apk_md5", "");
        inserter.put("increament_update_size", 0);
        inserter.put("skip_increment_update", 0);
        inserter.put("is_update", 0);
        inserter.put("is_ignored_update", 0);
        inserter.put("ignore_update_forever", 0);
        // Starts from app.isFree; the check below can only raise it to 1, never lower it.
        inserter.put("auto_update", appItem.isFree ? 1 : 0);
        inserter.put("is_system_app", appItem.installed ? 1 : 0);
        inserter.put("is_xpk", 0);
        // Only rows with installed false are switched on when the auto_all_update preference is
        // true; with installed true the isFree value stands.
        if (!appItem.installed && PrefsHelper.getBoolean2(context, null, "auto_all_update", false)) {
            // 非系统应用且开启了全部自动更新时，打开该应用的自动更新
            inserter.put("auto_update", 1);
        }

        return inserter.insert(context);
    }

    public static int deleteLocalApp(Context context, String packageName) {
        UriSelection selection = new UriSelection(LocalAppInfo.localUri);
        selection.where = String.format("%s=?", "package_name");
        selection.whereArgs = new String[]{packageName};
        // Each missing piece (URI, context, content resolver) is logged with the selection and
        // yields 0. That is the same value as deleting nothing, so removeRecorded keeps the
        // preference in those cases.
        if (selection.uri == null) {
            Log.e("SqlDeleter", "uri is null");
            return 0;
        }
        if (context == null) {
            Log.e("SqlDeleter", String.format("context is null. %s", selection.describe()));
            return 0;
        }
        ContentResolver contentResolver = context.getContentResolver();
        if (contentResolver == null) {
            Log.e("SqlDeleter", String.format("can't get contentResolver. %s", selection.describe()));
            return 0;
        }
        // Returns the number of rows removed for that package name.
        return contentResolver.delete(selection.uri, selection.where, selection.whereArgs);
    }

    public static int updateIgnoreFlags(Context context, String packageName,
            boolean ignore, boolean ignoreForever) {
        // Both flags are written together, so a caller must pass the current value of the one it
        // does not mean to change.
        SqlUpdater updater = new SqlUpdater(LocalAppInfo.localUri).put("is_ignored_update", ignore ? 1 : 0)
                .put("ignore_update_forever", ignoreForever ? 1 : 0);
        updater.where = String.format("%s=?", "package_name");
        updater.whereArgs = new String[]{packageName};
        // Returns the count of rows updated, which is 0 when no row has that package name.
        return updater.update(context);
    }

    public static LocalAppInfo findLocalApp(Context context, String packageName) {
        SqlQuerier querier = new SqlQuerier(LocalAppInfo.localUri);
        querier.where = "package_name=?";
        querier.selectionArgs = new String[]{packageName};
        // A new LocalAppLoader per call reads the incremental-update preference once for each
        // mapped row.
        return querier.query(context, new LocalAppLoader(context));
    }

    public static ArrayList<LocalAppInfo> getAllLocalApps(Context context) {
        SqlQuerier querier = new SqlQuerier(LocalAppInfo.localUri);
        return querier.queryAll(context, new LocalAppLoader(context));
    }

    public static ArrayList<LocalAppInfo> getNonSystemApps(Context context, String sortOrder) {
        SqlQuerier querier = new SqlQuerier(LocalAppInfo.localUri);
        // Keeps non-system rows and leaves out the one package named by the literal in
        // selectionArgs.
        querier.where = String.format("%s=? AND %s!=?", "is_system_app", "package_name");
        querier.selectionArgs = new String[]{"0", "com.syrimex.market"};
        querier.sortOrder = sortOrder;
        return querier.queryAll(context, new LocalAppLoader(context));
    }

    public static ArrayList<LocalAppInfo> getUpdatableApps(Context context, String sortOrder) {
        // Returns null instead of querying when isFeatureDisabled is false, so callers must handle
        // null.
        if (!DownloadHelper.isFeatureDisabled(context)) {
            return null;
        }

        SqlQuerier querier = new SqlQuerier(LocalAppInfo.localUri);
        // An app qualifies only with is_update 1 and both ignore flags 0. A row with
        // is_ignored_update 1 is left out even when ignore_update_forever is 0.
        querier.where = String.format("%s=? AND %s=? AND %s=? AND %s!=?",
                "is_update", "is_ignored_update", "ignore_update_forever", "package_name");
        querier.selectionArgs = new String[]{"1", "0", "0", "com.syrimex.market"};
        querier.sortOrder = sortOrder;
        return querier.queryAll(context, new LocalAppLoader(context));
    }

    public static ArrayList<LocalAppInfo> getNotIgnoredForever(Context context) {
        if (!DownloadHelper.isFeatureDisabled(context)) {
            return null;
        }

        SqlQuerier querier = new SqlQuerier(LocalAppInfo.localUri);
        // Matches rows with ignore_update_forever 0, whether or not an update exists or is ignored
        // for now.
        querier.where = String.format("%s=?", "ignore_update_forever");
        querier.selectionArgs = new String[]{"0"};
        return querier.queryAll(context, new LocalAppLoader(context));
    }

    public static ArrayList<LocalAppInfo> getAutoUpdatableApps(Context context) {
        if (!DownloadHelper.isFeatureDisabled(context)) {
            return null;
        }

        SqlQuerier querier = new SqlQuerier(LocalAppInfo.localUri);
        // Like getUpdatableApps, but also requires auto_update 1, which insertLocalApp sets from
        // isFree or the auto_all_update preference.
        querier.where = String.format("%s=? AND %s=? AND %s=? AND %s=? AND %s!=?",
                "is_update", "auto_update", "is_ignored_update", "ignore_update_forever", "package_name");
        querier.selectionArgs = new String[]{"1", "1", "0", "0", "com.syrimex.market"};
        return querier.queryAll(context, new LocalAppLoader(context));
    }

    public static boolean hasLocalApp(Context context, String packageName) {
        SqlQuerier querier = new SqlQuerier(LocalAppInfo.localUri);
        querier.where = String.format("%s=?", "package_name");
        querier.selectionArgs = new String[]{packageName};
        // True when at least one row has the package name; no row is mapped.
        return querier.count(context) > 0;
    }

    public static final class LocalAppLoader implements SqlQuerier.SqlRowMapper<LocalAppInfo> {

        private Context appContext;

        public LocalAppLoader(Context context) {
            // Keeps the application context rather than the caller's, so the mapper does not hold
            // on to an Activity.
            appContext = context.getApplicationContext();
        }

        @Override
        public LocalAppInfo toLocalApp(CursorWrapper cursor) {
            LocalAppInfo localApp = LocalAppInfo.fromCursor(cursor);
            // 增量更新开关关闭时，清除增量更新大小和下载地址
            if (!PrefsHelper.getBoolean2(appContext, null, "switch_open_iu_update", true)) {
                localApp.toAppItem().versionCode = 0;
                localApp.toAppItem().md5 = "";

            }
            return localApp;
        }
    }
}
