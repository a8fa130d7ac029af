/*
 * Reads one downloads-provider row into fields and provides helpers for its content URIs and
 * status codes. fromCursor is the only way to build an instance; it turns nulls into empty strings
 * and splits the package/version pair packed into the notification extras column. toAppInfo maps
 * the record onto an AppInfo once and caches it; DownloadInfo.updateFrom reads both the public
 * fields and that AppInfo. The static predicates sort status values into success, error, finished
 * and specific waiting states.
 */
package com.syrimex.market.download;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;

import com.syrimex.market.sql.CursorWrapper;
import com.syrimex.market.model.AppInfo;

public final class DownloadProviderRecord {
    public static final Uri allDownloadsUri = Uri.parse("content://com.syrimex.market.downloads/all_downloads");
    public static final Uri myDownloadsUri = Uri.parse("content://com.syrimex.market.downloads/my_downloads");

    /**
     * Sequence number of the APP_FILES_IN_SYSTEM disk type, fixed when the class loads.
     */
    public static final int diskSeq = DownloadDiskManager.DiskType.APP_FILES_IN_SYSTEM.getSeq();

    public long id;
    public int status;
    public String filePath;
    public long lastModified;
    public String downloadSpeed;
    public long downloadTime;
    public long totalBytes;
    public long currentBytes;
    public int downloadWrongTimes;
    public String downloadStartPage;
    public String etag;
    public boolean autoDownloadInWifi;
    public boolean wifiSubscribe;

    public boolean noIntegrity;
    public String hint;
    public String mimeType;
    public int destination;
    public int visibility;
    public int numFailed;
    public int method;
    public String notificationPackage;
    public String notificationClass;
    public String notificationExtras;

    public String cookieData;
    public String userAgent;
    public String referer;

    public boolean scanned;

    public boolean deleted;

    public String mediaProviderUri;
    public int allowedNetworkTypes;
    public boolean allowRoaming;
    public int bypassRecommendedSizeLimit;
    public int control;
    private int downloadAppId;
    private String description;
    private String title;
    private String packageName;
    private int extrasVersion;
    private String publicHashKey;
    public String uri;

    private String downloadApkUrl;
    private String downloadApkUrlHost;
    private String downloadApkMd5;
    public String downloadUrls;

    /**
     * Built on the first toAppInfo call and returned unchanged after that.
     */
    private AppInfo cachedAppInfo;

    /**
     * Private so that instances only come from fromCursor.
     */
    private DownloadProviderRecord() {
    }

    /**
     * Registered with descendants, so changes to any per-download URI built by uriFor also reach
     * the observer.
     */
    public static void registerObserver(Context context, ContentObserver observer) {
        context.getContentResolver().registerContentObserver(myDownloadsUri, true, observer);
    }

    /**
     * Appends the id as one path segment under myDownloadsUri; for example, id 42 adds the segment
     * "42".
     */
    public static Uri uriFor(long downloadId) {
        return Uri.withAppendedPath(myDownloadsUri, String.valueOf(downloadId));
    }

    static DownloadProviderRecord fromCursor(CursorWrapper cursor) {
        DownloadProviderRecord record = new DownloadProviderRecord();
        record.id  = cursor.getLongByColumn("_id");
        record.status = cursor.getIntByColumn("status");
        record.filePath = cursor.getStringByColumn("_data");
        record.lastModified  = cursor.getLongByColumn("lastmod");
        record.downloadSpeed = cursor.getStringByColumn("download_speed");
        record.downloadTime = cursor.getLongByColumn("download_time");
        record.totalBytes  = cursor.getLongByColumn("total_bytes");
        record.currentBytes = cursor.getLongByColumn("current_bytes");
        record.downloadWrongTimes = cursor.getIntByColumn("download_wrong_times");
        record.downloadStartPage = cursor.getStringByColumn("download_start_page");
        record.etag = cursor.getStringByColumn("etag");
        // Some flag columns count only exactly 1 as true; allow_roaming and wifi_subscribe accept
        // any non-zero value.
        record.autoDownloadInWifi = cursor.getIntByColumn("auto_download_in_wifi") == 1;
        record.noIntegrity = cursor.getIntByColumn("no_integrity") == 1;
        record.hint = cursor.getStringByColumn("hint");
        record.mimeType = cursor.getStringByColumn("mimetype");
        record.destination = cursor.getIntByColumn("destination");
        record.visibility = cursor.getIntByColumn("visibility");
        record.numFailed = cursor.getIntByColumn("numfailed");
        // Keeps only the low 28 bits of the stored method; the top four bits are cleared.
        record.method = cursor.getIntByColumn("method") & 0x0fffffff;
        record.notificationPackage = cursor.getStringByColumn("notificationpackage");
        record.notificationClass = cursor.getStringByColumn("notificationclass");
        record.notificationExtras = cursor.getStringByColumn("notificationextras");
        record.cookieData = cursor.getStringByColumn("cookiedata");
        record.userAgent = cursor.getStringByColumn("useragent");
        record.referer = cursor.getStringByColumn("referer");
        record.scanned = cursor.getIntByColumn("scanned") == 1;
        record.deleted = cursor.getIntByColumn("deleted") == 1;
        record.mediaProviderUri = cursor.getStringByColumn("mediaprovider_uri");
        record.allowedNetworkTypes = cursor.getIntByColumn("allowed_network_types");
        record.allowRoaming = cursor.getIntByColumn("allow_roaming") != 0;
        record.bypassRecommendedSizeLimit = cursor.getIntByColumn("bypass_recommended_size_limit");
        record.wifiSubscribe = cursor.getIntByColumn("wifi_subscribe") != 0;
        record.control = cursor.getIntByColumn("control");
        record.downloadAppId = cursor.getIntByColumn("download_app_id");
        record.description = cursor.getStringByColumn("description");
        record.title = cursor.getStringByColumn("title");
        // packageName is read from the notificationextras column; the block below may split it
        // into package and version.
        record.packageName = cursor.getStringByColumn("notificationextras");
        record.extrasVersion = 0;
        record.publicHashKey = cursor.getStringByColumn("public_hash_key");
        record.uri = cursor.getStringByColumn("uri");
        record.downloadApkUrl = cursor.getStringByColumn("download_apk_url");
        record.downloadApkUrlHost = cursor.getStringByColumn("download_apk_url_host");
        record.downloadApkMd5 = cursor.getStringByColumn("download_apk_md5");
        record.downloadUrls = cursor.getStringByColumn("download_urls");

        // notificationextras 的格式可能是 "包名;版本号"
        if (record.packageName != null && record.packageName.contains(";")) {
            final String[] segments = record.packageName.split(";");
            // Only an exact two-part split is used: "pkg;12" gives package "pkg" and version 12.
            // Three parts, or a trailing ';' as in "a;", keep the raw string with version 0. A
            // non-numeric second part makes Integer.valueOf throw NumberFormatException.
            if (segments.length == 2) {
                record.packageName = segments[0];
                record.extrasVersion = Integer.valueOf(segments[1]);
            }
        }

        // These null text fields become empty strings; fields not handled here, such as title,
        // etag or hint, may still be null.
        if (record.filePath == null) {
            record.filePath = "";
        }

        if (record.packageName == null) {
            record.packageName = "";
        }

        if (record.description == null) {
            record.description = "";
        }

        if (record.uri == null) {
            record.uri = "";
        }

        if (record.publicHashKey == null) {
            record.publicHashKey = "";
        }

        if (record.downloadSpeed == null) {
            record.downloadSpeed = "";
        }

        return record;
    }

    /**
     * Fields map by slot, not by name: title goes to packageName, packageName to category, the
     * extras version to categoryId, filePath to closedLeftTime, and description to both
     * shortDescription and iconUrl. Values are captured on the first call, so later field changes
     * are not reflected.
     */
    public final AppInfo toAppInfo() {
        if (cachedAppInfo == null) {
            AppInfo appInfo = new AppInfo();
            appInfo.appId = downloadAppId;
            appInfo.packageName = title;
            appInfo.category = packageName;
            appInfo.categoryId = extrasVersion;
            appInfo.closedLeftTime = filePath;
            appInfo.sizeBytes = totalBytes;
            appInfo.editorComment = downloadApkUrl;
            appInfo.language = downloadApkUrlHost;
            appInfo.recommendReason = etag;
            appInfo.shortDescription = description;
            appInfo.iconUrl = description;
            appInfo.downloadStatus = status;
            appInfo.downloadedBytes = currentBytes;
            appInfo.channel = downloadSpeed;
            appInfo.hasGift = true;
            appInfo.tagLine = publicHashKey;
            appInfo.fromPage = downloadApkMd5;
            cachedAppInfo = appInfo;
        }
        return cachedAppInfo;
    }

    public static boolean isSuccess(int status) {
        // Besides every 2xx code, 489 counts as success; 489 also falls in the isError range and
        // is reported by isFinished.
        return (status >= 200 && status < 300) || status == 489;
    }

    public static boolean isError(int status) {
        return status >= 400 && status < 600;
    }

    public static boolean isWaitingForNetwork(int status) {
        return status == 194;
    }

    public static boolean isInsufficientSpace(int status) {
        return status == 197;
    }

    public static boolean isDeviceNotFound(int status) {
        return status == 198;
    }

    static boolean isFinished(int status) {
        // Any 2xx, 4xx or 5xx status is finished; 1xx states such as 192 or 194 are not.
        return (status >= 200 && status < 300)
                || (status >= 400 && status < 600);
    }

}
