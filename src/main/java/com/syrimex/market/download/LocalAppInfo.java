package com.syrimex.market.download;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;

import com.syrimex.market.sql.CursorWrapper;
import com.syrimex.market.download.increment.PatchItem;
import com.syrimex.market.model.AppInfo;

import java.util.Comparator;

public final class LocalAppInfo {
    private String packageName;
    private String appName;//应用名字
    private long size;
    private String updateIconUrl;//更新图标地址
    private int versionCode;
    private String versionName;
    /** 签名HASH */
    private String localPubkeyHash;
    private String currentMd5;//md5
    private int updateAppId;//服务器的APPID
    private long lastModifiedTime;
    private boolean isSystemApp;

    private String updatePubkeyHash;//签名HASH
    private String incrementUpdateNewApkMd5;//增量更新MD5
    private int updateVersionCode;//服务器APP版本号
    private String updateVersionName;//服务器APP版本名
    private boolean isIgnoredUpdate;//是否忽略此更新
    private boolean ignoreUpdateForever;//是否永远忽略此更新
    private long updateSize;//服务器apk大小
    private String updateTimeServer;//服务器更新时间
    private int incrementUpdateSize;//增量更新apk大小
    private String incrementUpdateDownloadUrl;//增量更新url
    private String updateDescription;//更新log
    private boolean autoUpdate;
    private boolean isXpk = false;
    private String updateDownloadUrl;
    private String updateDownloadUrlHost;
    private String updateDownloadEtag;

    /**
     * Built lazily by toAppItem; transient keeps it out of Java serialization, like
     * cachedDownloadTask.
     */
    private transient AppInfo cachedAppItem;
    private transient PatchItem cachedDownloadTask;

    /**
     * The table_local path under the provider's content URI; LocalAppDao reads and writes through
     * it.
     */
    public static final Uri localUri = Uri.withAppendedPath(PackageInfoProvider.CONTENT_URI, "table_local");

    static void registerObserver(Context context, ContentObserver observer) {
        // notifyForDescendants is true, so changes to any URI under localUri also reach the
        // observer.
        context.getContentResolver().registerContentObserver(localUri, true, observer);
    }

    /**
     * Each column name must match the key LocalAppDao.insertLocalApp writes, including the
     * spelling increament_update_size.
     */
    static LocalAppInfo fromCursor(CursorWrapper cursor) {
        LocalAppInfo localApp = new LocalAppInfo();
        localApp.packageName = cursor.getStringByColumn("package_name");
        localApp.appName = cursor.getStringByColumn("app_name");
        localApp.size = cursor.getLongByColumn("size");
        localApp.updateIconUrl = cursor.getStringByColumn("update_icon_url");
        localApp.versionCode = cursor.getIntByColumn("version_code");
        localApp.versionName = cursor.getStringByColumn("version_name");
        localApp.localPubkeyHash = cursor.getStringByColumn("local_pubkey_hash");
        localApp.currentMd5 = cursor.getStringByColumn("current_md5");
        localApp.updateAppId = cursor.getIntByColumn("update_app_id");
        localApp.lastModifiedTime = cursor.getLongByColumn("last_modified_time");
        // Integer flags become booleans by != 0, so any non-zero value reads as true.
        localApp.isSystemApp = cursor.getIntByColumn("is_system_app") != 0;

        localApp.updatePubkeyHash = cursor.getStringByColumn("update_pubkey_hash");

        localApp.incrementUpdateNewApkMd5 = cursor.getStringByColumn("increment_update_new_apk_md5");

        localApp.updateVersionCode = cursor.getIntByColumn("update_version_code");
        localApp.updateVersionName = cursor.getStringByColumn("update_version_name");
        localApp.isIgnoredUpdate = cursor.getIntByColumn("is_ignored_update") != 0;

        localApp.ignoreUpdateForever = cursor.getIntByColumn("ignore_update_forever") != 0;
        localApp.updateSize = cursor.getLongByColumn("update_size");

        localApp.updateTimeServer = cursor.getStringByColumn("update_time_server");

        localApp.incrementUpdateSize = cursor.getIntByColumn("increament_update_size");
        localApp.incrementUpdateDownloadUrl = cursor.getStringByColumn("increment_update_download_url");

        localApp.updateDescription = cursor.getStringByColumn("update_description");

        localApp.autoUpdate = cursor.getIntByColumn("auto_update") != 0;

        localApp.isXpk = cursor.getIntByColumn("is_xpk") != 0;

        localApp.updateDownloadUrl = cursor.getStringByColumn("update_download_url");
        localApp.updateDownloadUrlHost = cursor.getStringByColumn("update_download_url_host");
        localApp.updateDownloadEtag = cursor.getStringByColumn("update_download_etag");
        return localApp;
    }

    public PatchItem toDownloadTask() {
        // Fields are set only in fromCursor, so the cached item stays in step with them.
        if (cachedDownloadTask != null) {
            return cachedDownloadTask;
        }

        PatchItem taskItem = new PatchItem();
        taskItem.packageName = packageName;
        taskItem.currentMd5 = currentMd5;
        // The PatchItem id is the server app id, and md5 is the new APK's MD5 after the
        // incremental update, not currentMd5.
        taskItem.id = updateAppId;
        taskItem.md5 = incrementUpdateNewApkMd5;
        taskItem.url = incrementUpdateDownloadUrl;
        taskItem.size = incrementUpdateSize;
        cachedDownloadTask = taskItem;
        return taskItem;
    }

    public AppInfo toAppItem() {
        if (cachedAppItem != null) {
            return cachedAppItem;
        }

        // Values go into AppInfo fields whose names differ from their meaning, as noted below;
        // insertLocalApp takes the installed app as PackageUtil gives it (packageName = package,
        // appName = display name).
        AppInfo app = new AppInfo();
        // 包名
        app.category = packageName;
        // 显示名称,appname
        app.packageName = appName;
        // apk大小
        app.sizeBytes = size;
        // 更新图标地址
        app.shortDescription = updateIconUrl;
        // Both shortDescription and iconUrl take the update icon URL; insertDownload stores
        // iconUrl in the description column.
        app.iconUrl = updateIconUrl;
        // 最新版本号
        app.categoryId = updateVersionCode;
        // 最新版本名称
        app.developerName = updateVersionName;
        // 当前版本号
        app.likeCount = versionCode;
        // 当前版本名称
        app.extraInfo2 = versionName;
        // 更新签名
        app.tagLine = updatePubkeyHash;
        //应用签名
        app.serviceStatus = localPubkeyHash;
        // 是否系统应用
        app.installed = isSystemApp;
        // 当前安装的时间
        app.timeStamp = lastModifiedTime;
        // 是否忽略此更新标志
        app.highlighted = isIgnoredUpdate;
        // 是否永远忽略此更新标志
        app.incompatibleFlag = ignoreUpdateForever;
        // 服务器apk大小
        app.playTime = updateSize;
        // 更新时间
        app.signature = updateTimeServer;
        // 增量更新大小
        app.versionCode = incrementUpdateSize;
        // 增量更新下载地址
        app.md5 = incrementUpdateDownloadUrl;
        // 更新说明
        app.description = updateDescription;
        // 是否需要自动更新
        app.isFree = autoUpdate;
        // 是否和谐版
        app.isExpanded = isXpk;
        // Update download URL and host; insertDownload writes these two into download_apk_url and
        // download_apk_url_host; buildDownloadUri downloads from apkUrl.
        app.editorComment = updateDownloadUrl;
        app.apkUrl = updateDownloadUrl;
        app.language = updateDownloadUrlHost;
        // 下载的etag
        app.recommendReason = updateDownloadEtag;
        // Cached before returning, so changes LocalAppLoader makes to this instance are seen by
        // every later caller.
        cachedAppItem = app;
        return app;
    }

    /**
     * Raw Comparator: the casts below throw ClassCastException for anything other than
     * LocalAppInfo.
     */
    public static final class IndexLetterComparator implements Comparator {

        @Override
        public int compare(Object lhs, Object rhs) {
            // "#" 排在最后，其余按字母顺序
            LocalAppInfo lhs2 = (LocalAppInfo) lhs;
            LocalAppInfo rhs2 = (LocalAppInfo) rhs;
            // Checks rhs first: if both are "#" they tie with 0, and if only rhs is "#", lhs comes
            // first.
            if (rhs2.toAppItem().itemDescriptionShort.equals("#")) {
                return lhs2.toAppItem().itemDescriptionShort.equals("#") ? 0 : -1;
            } else if (lhs2.toAppItem().itemDescriptionShort.equals("#")) {
                return 1;
            } else {
                // String.compareTo orders by UTF-16 code unit, so it is case-sensitive and "Z"
                // sorts before "a"; for example B, #, a sorts to B, a, #.
                return lhs2.toAppItem().itemDescriptionShort.compareTo(rhs2.toAppItem().itemDescriptionShort);
            }
        }
    }

    public static final class SizeDescComparator implements Comparator {

        @Override
        public int compare(Object lhs, Object rhs) {
            LocalAppInfo lhs2 = (LocalAppInfo) lhs;
            LocalAppInfo rhs2 = (LocalAppInfo) rhs;
            // Larger sizeBytes comes first, for example 5000 against 2000 gives -1. Using < and >
            // instead of subtraction keeps long sizes from overflowing the int result.
            return lhs2.toAppItem().sizeBytes > rhs2.toAppItem().sizeBytes?-1:(lhs2.toAppItem().sizeBytes < rhs2.toAppItem().sizeBytes?1:0);
        }
    }
}
