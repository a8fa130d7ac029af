/*
 * Holds one row of the downloaded-record table under PackageInfoProvider. fromCursor reads the
 * row, and toAppInfo turns it into an AppInfo once and caches it. DownloadedRecordDao uses this
 * class as its row type and its URI for all queries and deletes.
 */
package com.syrimex.market.download;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;

import com.syrimex.market.sql.CursorWrapper;
import com.syrimex.market.model.AppInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class DownloadedRecord {
    /**
     * Child path of the package info provider's URI; registerObserver watches it and its
     * descendants.
     */
    static final Uri contentUri = Uri.withAppendedPath(PackageInfoProvider.CONTENT_URI,
            "table_downloaded_record");

    private AppInfo cachedAppInfo;

    public int rowId;
    public long startTime;
    public String filePath;
    public String etag;

    private int status;
    private String title;
    private String iconUrl;
    private long fileSize;
    private String packageName;
    private String versionName;
    private int versionCode;
    private String downloadUrl;
    private String downloadUrlHost;
    private String pubKeyHash;
    private String md5;

    public static void registerObserver(Context context, ContentObserver observer) {
        context.getContentResolver().registerContentObserver(contentUri, true, observer);
    }

    static DownloadedRecord fromCursor(CursorWrapper cursor) {
        DownloadedRecord record = new DownloadedRecord();
        record.rowId  = cursor.getIntByColumn("_id");
        record.etag = cursor.getStringByColumn("etag");
        record.startTime  = cursor.getLongByColumn("start_time");
        record.filePath = cursor.getStringByColumn("file_path");
        record.title = cursor.getStringByColumn("title");
        record.iconUrl = cursor.getStringByColumn("icon_url");
        record.fileSize  = cursor.getLongByColumn("size");
        record.packageName = cursor.getStringByColumn("packageName");
        record.versionName = cursor.getStringByColumn("version_name");
        record.versionCode  = cursor.getIntByColumn("version_code");
        record.downloadUrl = cursor.getStringByColumn("download_url");
        record.downloadUrlHost = cursor.getStringByColumn("download_url_host");
        record.pubKeyHash = cursor.getStringByColumn("pub_key_hash");
        record.md5 = cursor.getStringByColumn("md5");
        return record;
    }

    /**
     * Fields map by slot: title to packageName, packageName to category, versionName to
     * developerName, versionCode to categoryId, filePath to closedLeftTime, and the icon URL to
     * both shortDescription and iconUrl.
     */
    public final AppInfo toAppInfo() {
        if (cachedAppInfo == null) {
            AppInfo appInfo = new AppInfo();
            appInfo.appId = status;
            appInfo.packageName = title;
            appInfo.shortDescription = iconUrl;
            appInfo.iconUrl = iconUrl;
            appInfo.sizeBytes = fileSize;
            appInfo.category = packageName;
            appInfo.developerName = versionName;
            appInfo.categoryId = versionCode;
            appInfo.editorComment = downloadUrl;
            appInfo.language = downloadUrlHost;
            appInfo.fromPage = md5;
            appInfo.tagLine = pubKeyHash;
            appInfo.recommendReason = etag;
            appInfo.closedLeftTime = filePath;
            // One formatter is created lazily and shared by all records; bundleId gets startTime
            // to the minute in the default time zone.
            if (dateFormat == null) {
                dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
            }
            appInfo.bundleId = dateFormat.format(new Date(startTime));
            cachedAppInfo = appInfo;
        }
        return cachedAppInfo;
    }

    private static SimpleDateFormat dateFormat;
}
