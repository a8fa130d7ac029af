/*
 * Reads and writes the downloaded-record table through the SqlInserter, SqlQuerier and SqlUpdater
 * helpers, turning rows into DownloadedRecord through one shared RowMapper. Lookups key on package
 * and version, file path or start time, and several helpers build on findByPackageAndVersion. An
 * empty package name or path is reported to MobclickAgent and logged instead of queried. Deletes
 * remove rows one at a time by id, drop the matching DownloadCache entry and can also remove the
 * file.
 */
package com.syrimex.market.download;

import android.content.ContentUris;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.syrimex.market.sql.CursorWrapper;
import com.syrimex.market.sql.SqlInserter;
import com.syrimex.market.sql.SqlQuerier;
import com.syrimex.market.sql.SqlQuerier.RowMapper;
import com.syrimex.market.sql.SqlUpdater;
import com.syrimex.market.model.AppInfo;
import com.syrimex.market.util.FileUtil;
import com.syrimex.market.util.Logger;
import com.syrimex.market.util.StackTraceUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class DownloadedRecordDao {
    /**
     * One stateless mapper shared by every query in this class.
     */
    private static final RowMapper<DownloadedRecord> recordMapper = new RowMapper<DownloadedRecord>() {
        @Override
        public final DownloadedRecord mapRow(CursorWrapper cursor) {
            return DownloadedRecord.fromCursor(cursor);
        }
    };

    /**
     * Values come from AppInfo slots that DownloadedRecord.toAppInfo reads back the same way:
     * packageName holds the title, category the package name, and categoryId the version code. A
     * null developerName is stored as an empty string.
     */
    public static Uri insert(Context context, AppInfo appInfo, long startTime) {
        return new SqlInserter(DownloadedRecord.contentUri)
                            .put("title", appInfo.packageName)
                            .put("packageName", appInfo.category)
                            .put("size", appInfo.sizeBytes)
                            .put("version_code", appInfo.categoryId)
                            .put("version_name", (appInfo.developerName == null) ? "" : appInfo.developerName)
                            .put("start_time", startTime)
                            .put("file_path", appInfo.closedLeftTime)
                            .put("download_url", appInfo.editorComment)
                            .put("download_url_host", appInfo.language)
                            .put("icon_url", appInfo.shortDescription)
                            .put("pub_key_hash", appInfo.tagLine)
                            .put("md5", appInfo.fromPage)
                            .put("etag", appInfo.recommendReason)
                            .insert(context);
    }

    /**
     * Returns the first row matching both package and version, or null; an empty package name
     * returns null after the error is reported.
     */
    public static DownloadedRecord findByPackageAndVersion(Context context, String packageName, int versionCode) {
        if (TextUtils.isEmpty(packageName)) {
            String exceptionMessage = StackTraceUtil.stackTraceToString(new Exception(
                    "Get downloaded failed, because packageName is empty"));
            MobclickAgent.reportError(context, exceptionMessage);
            Logger.warn("Storefront", exceptionMessage);
            return null;
        }

        SqlQuerier query = new SqlQuerier(DownloadedRecord.contentUri);
        query.selection = String.format("%s=? and %s=?", "packageName", "version_code");
        query.selectionArgs = new String[] { packageName, String.valueOf(versionCode) };

        return query.queryOne(context, recordMapper);
    }

    public static DownloadedRecord findByPackageName(Context context, String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            String exceptionMessage = StackTraceUtil.stackTraceToString(new Exception(
                    "Get downloaded failed, because packageName is empty"));
            MobclickAgent.reportError(context, exceptionMessage);
            Logger.warn("Storefront", exceptionMessage);
            return null;
        }

        SqlQuerier query = new SqlQuerier(DownloadedRecord.contentUri);
        query.selection = String.format("%s=?", "packageName");
        query.selectionArgs = new String[] { packageName };

        return query.queryOne(context, recordMapper);
    }

    public static DownloadedRecord findLatest(Context context) {
        // Sorting by start_time descending makes queryOne return the most recently started record.
        SqlQuerier query = new SqlQuerier(DownloadedRecord.contentUri);
        query.sortOrder = String.format("%s DESC", "start_time");

        return query.queryOne(context, recordMapper);
    }

    public static ArrayList<DownloadedRecord> listAll(Context context) {
        SqlQuerier query = new SqlQuerier(DownloadedRecord.contentUri);
        query.sortOrder = String.format("%s DESC", "start_time");

        return query.queryList(context, recordMapper);
    }

    public static ArrayList<DownloadedRecord> listRecentExcluding(Context context, String startTime) {
        // Excludes the store's own package and keeps rows with start_time above the given value;
        // the value is bound as a string and no sort order is set.
        SqlQuerier query = new SqlQuerier(DownloadedRecord.contentUri);
        query.selection = String.format("%s !=? and %s >?", "packageName", "start_time");
        query.selectionArgs = new String[]{"com.syrimex.market", startTime};

        return query.queryList(context, recordMapper);
    }

    /**
     * @return -1 if not downloaded
     */
    public static int getRowId(Context context, String packageName, int versionCode) {
        // Also returns -1 for an empty packageName, since the lookup returns null then.
        DownloadedRecord record = findByPackageAndVersion(context, packageName, versionCode);
        return record != null ? record.rowId : -1;
    }

    /**
     * The md5 is read from toAppInfo().fromPage, where DownloadedRecord places it; a missing row
     * or an empty md5 gives defaultMd5.
     */
    public static String getMd5OrDefault(Context context, String packageName, int versionCode, String defaultMd5) {
        DownloadedRecord record = findByPackageAndVersion(context, packageName, versionCode);
        if (record != null && !TextUtils.isEmpty(record.toAppInfo().fromPage)) {
            return record.toAppInfo().fromPage;
        }
        return defaultMd5;
    }

    /**
     * Returns the public key hash (AppInfo.tagLine) of the row with exactly this path, or null
     * when the path is empty or no row matches.
     */
    public static String getPubKeyHash(Context context, String filePath) {
        DownloadedRecord record = null;
        if (TextUtils.isEmpty(filePath)) {
            String exceptionMessage = StackTraceUtil.stackTraceToString(new Exception(
                    "Get downloaded by file path failed, because filePath is empty"));
            MobclickAgent.reportError(context, exceptionMessage);
            Logger.warn("Storefront", exceptionMessage);
        } else {
            SqlQuerier query = new SqlQuerier(DownloadedRecord.contentUri);
            query.selection = String.format("%s=?", "file_path");
            query.selectionArgs = new String[] { filePath };

            record = query.queryOne(context, recordMapper);
        }

        return record != null ? record.toAppInfo().tagLine : null;
    }

    public static String getFilePath(Context context, String packageName, int versionCode) {
        DownloadedRecord record = findByPackageAndVersion(context, packageName, versionCode);
        return (record != null) ? record.filePath : null;
    }

    public static File getFile(Context context, String packageName, int versionCode) {
        String filePath = getFilePath(context, packageName, versionCode);
        // An empty or missing path gives null instead of a File.
        return !TextUtils.isEmpty(filePath) ? new File(filePath) : null;
    }

    /**
     * Rewrites file_path on every row whose path equals oldPath; returns true when at least one
     * row changed.
     */
    public static boolean updateFilePath(Context context, String newPath, String oldPath) {
        SqlUpdater updater = new SqlUpdater(DownloadedRecord.contentUri);
        updater.where = "file_path=?";
        updater.whereArgs = new String[] { oldPath };
        return updater.put("file_path", newPath).update(context) > 0;
    }

    public static void delete2(Context context, String packageName, int versionCode,
                               boolean alsoDeleteFile) {
        if (TextUtils.isEmpty(packageName)) {
            String exceptionMessage = StackTraceUtil.stackTraceToString(new Exception(
                    "Delete downloaded failed, because packageName is empty"));
            MobclickAgent.reportError(context, exceptionMessage);
            Logger.warn("Storefront", exceptionMessage);
            return;
        }

        String selection;
        String[] selectionArgs;
        // A versionCode of 0 or less removes every version of the package.
        if (versionCode > 0) {
            selection = "packageName=?  AND version_code=?";
            selectionArgs = new String[] { packageName, String.valueOf(versionCode) };
        } else {
            selection = "packageName=?";
            selectionArgs = new String[] { packageName };
        }

        SqlQuerier query = new SqlQuerier(DownloadedRecord.contentUri);
        // Only the id, package, version and path columns are requested, which are all the delete
        // loop reads.
        query.projection = new String[] { "_id", "packageName", "version_code",  "file_path"};
        query.selection = selection;
        query.selectionArgs = selectionArgs;

        List<DownloadedRecord> records = query.queryList(context, recordMapper);
        if (records == null || records.isEmpty()) {
            return;
        }

        // Each row is deleted through its own id URI, then its cache entry for that package and
        // version is dropped; the file is removed only when alsoDeleteFile is true.
        for (DownloadedRecord downloadedApp : records) {
            context.getContentResolver().delete(ContentUris.withAppendedId(
                    DownloadedRecord.contentUri, downloadedApp.rowId), null, null);
            DownloadCache.removeCache(context, downloadedApp.toAppInfo().category, downloadedApp.toAppInfo().categoryId);
            if (alsoDeleteFile) {
                FileUtil.deleteFile(downloadedApp.filePath);
            }
        }
    }

    /**
     * Applies the same per-row deletion as delete2 to every row in the table.
     */
    public static void deleteAll(Context context, boolean alsoDeleteFile) {
        SqlQuerier query = new SqlQuerier(DownloadedRecord.contentUri);
        List<DownloadedRecord> records = query.queryList(context, recordMapper);
        if (records == null || records.isEmpty()) {
            return;
        }
        for (DownloadedRecord downloadedApp : records) {
            context.getContentResolver().delete(ContentUris.withAppendedId(
                    DownloadedRecord.contentUri, downloadedApp.rowId), null, null);
            DownloadCache.removeCache(context, downloadedApp.toAppInfo().category, downloadedApp.toAppInfo().categoryId);
            if (alsoDeleteFile) {
                FileUtil.deleteFile(downloadedApp.filePath);
            }
        }
    }
}
