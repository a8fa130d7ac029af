/*
 * Reads and writes rows of the download provider behind DownloadProviderRecord.myDownloadsUri.
 * Rows are selected by their numeric status column and by flag columns such as wifi_subscribe and
 * auto_download_in_wifi. Each method builds a fresh SqlQuerier and sets where, selectionArgs and
 * sortOrder. It then either maps rows through the shared downloadParser into
 * DownloadProviderRecord objects or only counts them. insertDownload is the one writer, and the
 * status, wifi_subscribe, auto_download_in_wifi and notificationextras values it stores are the
 * ones the getters and counters later filter on.
 */
package com.syrimex.market.download;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.syrimex.market.sql.CursorWrapper;
import com.syrimex.market.sql.SqlInserter;
import com.syrimex.market.sql.SqlQuerier;
import com.syrimex.market.util.Logger;
import com.syrimex.market.util.StackTraceUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 下载任务数据库查询工具类
 */
public final class DownloadQuery {

    /**
     * Shared by every record query in this class; it holds no fields, so one instance serves all
     * callers.
     */
    private static final SqlQuerier.SqlRowMapper<DownloadProviderRecord> downloadParser = new SqlQuerier.SqlRowMapper<DownloadProviderRecord>() {

        @Override
        public DownloadProviderRecord toLocalApp(CursorWrapper cursor) {
            DownloadProviderRecord task = DownloadProviderRecord.fromCursor(cursor);
            // A row is kept only if the AppInfo built from it has a non-empty category; otherwise
            // the mapper returns null for that row.
            return !TextUtils.isEmpty(task.toAppInfo().category) ? task : null;
        }
    };
    /** 获取状态为198的任务 */
    public static DownloadProviderRecord getDownloadingTask(Context context) {
        SqlQuerier querier = new SqlQuerier(DownloadProviderRecord.myDownloadsUri);
        // Builds the clause status = '198' with the number quoted; Locale.US keeps %d in ASCII
        // digits whatever the device locale.
        querier.where = String.format(Locale.US, "%s = '%d' ", "status", 198);
        // No direction is given, so rows are ordered by ascending lastmod, oldest first.
        querier.sortOrder = "lastmod";
        // query gives back a single mapped record, so at most one of the matching tasks is
        // returned.
        return querier.query(context, downloadParser);
    }

    /** 获取指定Id的任务 */
    public static DownloadProviderRecord getTaskByUri(Context context, Uri id) {
        // The URI itself names the row, so no where clause is set.
        SqlQuerier querier = new SqlQuerier(id);
        return querier.query(context, downloadParser);
    }

    /** 获取指定包名的任务信息 */
    public static DownloadProviderRecord getTaskByPackage(Context context, String packageName, int categoryId) {
        // A null or empty package name is reported instead of queried. The Exception is created
        // only to capture the current stack trace, which goes to the analytics error report and
        // the warning log before null is returned.
        if (TextUtils.isEmpty(packageName)) {
            String stackTraceToString = StackTraceUtil.stackTraceToString(new Exception("Get downloading failed, because packageName is empty"));
            MobclickAgent.reportError(context, stackTraceToString);
            Logger.warn("MarketLog", stackTraceToString);
            return null;
        }

        SqlQuerier querier = new SqlQuerier(DownloadProviderRecord.myDownloadsUri);
        querier.where = String.format("%s=?", "notificationextras");
        // The key must equal what insertDownload writes, category + ";" + categoryId. For an
        // AppInfo from LocalAppInfo.toAppItem, category holds the package name, so package
        // com.example.app with categoryId 42 is looked up as "com.example.app;42".
        querier.selectionArgs = new String[]{String.format(Locale.US,
                "%s;%d", packageName, categoryId)};
        return querier.query(context, downloadParser);
    }

    /** 获取所有任务 */
    public static ArrayList<DownloadProviderRecord> getAllTasks(Context context) {
        SqlQuerier querier = new SqlQuerier(DownloadProviderRecord.myDownloadsUri);
        // No filter and no sort; every row the mapper keeps is returned.
        return querier.queryAll(context, downloadParser);
    }

    /** 获取所有未完成任务 */
    public static List<DownloadProviderRecord> getUnfinishedTasks(Context context) {
        SqlQuerier querier = new SqlQuerier(DownloadProviderRecord.myDownloadsUri);
        // Compares status with the quoted literal '200'; getFinishedTasks splits on the same
        // boundary with >=.
        querier.where = String.format("%s < '200' ", "status");
        querier.sortOrder = "lastmod";
        return querier.queryAll(context, downloadParser);
    }

    /** 获取所有完成任务 */
    public static List<DownloadProviderRecord> getFinishedTasks(Context context) {
        SqlQuerier querier = new SqlQuerier(DownloadProviderRecord.myDownloadsUri);
        querier.where = String.format("%s >= '200' ", "status");
        querier.sortOrder = "lastmod";
        return querier.queryAll(context, downloadParser);
    }

    /** 获取所有订阅的Wifi下载任务 */
    public static List<DownloadProviderRecord> getWifiSubscribedTasks(Context context) {
        SqlQuerier querier = new SqlQuerier(DownloadProviderRecord.myDownloadsUri);
        querier.where = String.format("%s < ? AND %s = ?",
                "status", "wifi_subscribe");
        // Bound arguments: status below 200 and wifi_subscribe equal to 1, the flag insertDownload
        // sets for Wi-Fi-subscribed apps.
        querier.selectionArgs = new String[]{"200", "1"};
        querier.sortOrder = "lastmod";
        return querier.queryAll(context, downloadParser);
    }

    /** 获取所有wifi自动下载的任务 */
    public static List<DownloadProviderRecord> getAutoDownloadWifiTasks(Context context) {
        SqlQuerier querier = new SqlQuerier(DownloadProviderRecord.myDownloadsUri);
        querier.where = String.format("%s < ? AND %s = ?",
                "status", "auto_download_in_wifi");
        // Filters on auto_download_in_wifi, the column insertDownload fills from app.isFree.
        querier.selectionArgs = new String[]{"200", "1"};
        querier.sortOrder = "lastmod";
        return querier.queryAll(context, downloadParser);
    }

    /** 获取所有任务的文件路径: each task's file path ("_data"), which deleteSpuriousFiles compares with the paths of the download cache's files. */
    public static List<String> getAllPackageNames(Context context) {
        SqlQuerier querier = new SqlQuerier(DownloadProviderRecord.myDownloadsUri);
        List<DownloadProviderRecord> records = querier.queryAll(context, downloadParser);
        // Null, not an empty list, is returned when there are no rows, so callers must check for
        // null.
        if (records != null && !records.isEmpty()) {
            List<String> packages = new ArrayList<String>(records.size());
            for (DownloadProviderRecord record : records)
                packages.add(record.filePath);
            return packages;
        } else {
            return null;
        }
    }

    /** 插入新任务 */
    public static Uri insertDownload(Context context, com.syrimex.market.model.AppInfo app, String url) {
        SqlInserter inserter = new SqlInserter(DownloadProviderRecord.myDownloadsUri);

        // Read before any column is set; the result decides below whether a non-subscribed task is
        // inserted with status 198.
        boolean limitReached = DownloadManager2.isDownloadLimitReached(context);

        inserter.put("mimetype", "application/vnd.android.package-archive");

        inserter.put("no_integrity", true);
        inserter.put("title", app.packageName);
        // The icon URL, which DownloadProviderRecord gives back as shortDescription.
        inserter.put("description", app.iconUrl);
        inserter.put("uri", url);
        // Written as category;categoryId, the exact value getTaskByPackage matches.
        inserter.put("notificationextras", app.category + ";" + app.categoryId);

        // 设置默认存储磁盘类型
        DownloadDiskManager.MountedDisk disk = DownloadDiskManager.getPreferredDisk(context, false);
        // If getPreferredDisk with false finds nothing, it is asked again with true; if that also
        // gives null, the destination column is 0.
        if (disk == null)
            disk = DownloadDiskManager.getPreferredDisk(context, true);

        inserter.put("destination", disk != null ? disk.type.getDestination() : 0);

        // Apps subscribed to wait for Wi-Fi start at 197 with wifi_subscribe 1, so countRunning
        // skips them and getWifiSubscribedTasks picks them up. Others get 198 when the limit is
        // reached; otherwise only visibility 0 is set and status keeps the provider's default.
        if (app.wifiSubscribe) {
            inserter.put("total_bytes", app.sizeBytes);
            inserter.put("visibility", 2);
            inserter.put("status", 197);
            inserter.put("control", 1);
            inserter.put("wifi_subscribe", 1);
        } else {
            if (limitReached) {
                inserter.put("total_bytes", app.sizeBytes);
                inserter.put("status", 198);
                inserter.put("visibility", 2);
            } else {
                inserter.put("visibility", 0);
            }
        }

        inserter.put("download_speed", "0.00 B/S");
        // getAutoDownloadWifiTasks, countRunningNoAutoWifi and countWifiAutoPending all filter on
        // this column.
        inserter.put("auto_download_in_wifi", app.isFree);
        // These columns come from AppInfo fields with unrelated names; an AppInfo built by
        // LocalAppInfo.toAppItem carries the update URL, host and etag in apkUrl, language and
        // recommendReason, as the server's answers give the URL in apkUrl.
        inserter.put("public_hash_key", app.tagLine);
        inserter.put("download_apk_url", app.apkUrl);
        inserter.put("download_apk_url_host", app.language);
        inserter.put("etag", app.recommendReason);
        inserter.put("download_app_id", app.appId);
        inserter.put("download_apk_md5", app.fromPage);
        inserter.put("download_wrong_times", app.errorCode);
        inserter.put("download_start_page", app.extraText);
        // Returns the new row's URI as given by SqlInserter.insert; getTaskByUri takes such a URI
        // to read the task back.
        Uri uri = inserter.insert(context);

        return uri;
    }

    /** 获取所有未完成, 省略完成、失败、出错的任务数 */
    public static int countPending(Context context) {
        SqlQuerier querier = new SqlQuerier(DownloadProviderRecord.myDownloadsUri);
        // Only _id is fetched, since the result is just a count.
        querier.projection = new String[]{"_id"};
        // Status at most 196, written as a quoted literal; countWaiting applies the same bound
        // through a selection argument.
        querier.where = String.format("%s <= '196'",
                "status");
        querier.sortOrder = "lastmod";
        return querier.count(context);
    }

    /** 获取状态在190到196之间或为198的任务数 */
    public static int countRunning(Context context) {
        SqlQuerier querier = new SqlQuerier(DownloadProviderRecord.myDownloadsUri);
        querier.projection = new String[]{"_id"};
        // Counts status 190 to 196 inclusive plus exactly 198. Status 197, which insertDownload
        // gives Wi-Fi-subscribed tasks, falls outside both, so those tasks are not counted.
        querier.where = String.format("(%s>=? AND %s<=? ) OR %s =?", "status", "status", "status");
        querier.selectionArgs = new String[]{"190", "196", "198"};
        return querier.count(context);
    }

    /** 获取状态在190到196之间或为198的任务数(不含wifi自动下载) */
    public static int countRunningNoAutoWifi(Context context) {
        SqlQuerier querier = new SqlQuerier(DownloadProviderRecord.myDownloadsUri);
        querier.projection = new String[]{"_id"};
        // The OR is wrapped in parentheses so the AND applies to the whole status test. Without
        // them SQL would read range OR (198 AND flag), and auto-download rows in 190–196 would be
        // counted.
        querier.where = String.format("((%s>=? AND %s<=? ) OR %s =?) AND %s =?",
                "status", "status", "status",
                "auto_download_in_wifi");
        // Flag value 0 leaves out tasks stored with auto_download_in_wifi set.
        querier.selectionArgs = new String[]{"190", "196", "198", "0"};
        return querier.count(context);
    }

    /** 获取未完成的Wifi自动下载任务数（排除通知附加信息为本应用包名的任务） */
    public static int countWifiAutoPending(Context context) {
        SqlQuerier querier = new SqlQuerier(DownloadProviderRecord.myDownloadsUri);
        querier.projection = new String[]{"_id"};
        querier.where = String.format("%s < ? AND %s = ? AND %s!=?",
                "status", "auto_download_in_wifi",
                "notificationextras");
        // The third argument is this app's own package name, compared with notificationextras.
        querier.selectionArgs = new String[]{"200", "1", context.getPackageName()};
        return querier.count(context);
    }

    /** 获取状态不大于196的任务数 */
    public static int countWaiting(Context context) {
        SqlQuerier querier = new SqlQuerier(DownloadProviderRecord.myDownloadsUri);
        querier.projection = new String[0];
        querier.where = String.format("%s <= ?",
                "status");
        querier.selectionArgs = new String[]{"196"};
        return querier.count(context);
    }

    /** 获取状态不大于200或不小于300的任务数 */
    public static int countFinishedOrFailed(Context context) {
        SqlQuerier querier = new SqlQuerier(DownloadProviderRecord.myDownloadsUri);
        querier.where = String.format("%s<=? OR %s>=?",
                "status", "status");
        // Both bounds are inclusive: status 200 and 300 match, while 250 matches neither.
        querier.selectionArgs = new String[]{"200", "300"};
        return querier.count(context);
    }
}
