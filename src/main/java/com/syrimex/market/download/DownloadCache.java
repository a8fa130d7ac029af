/*
 * Stores one download record per package and version code in a preferences store under the key
 * "package-version", as a semicolon-joined string. Two side stores hold a start page and an
 * auto-retry marker under the same key. Every public entry point first runs a one-time migration
 * that moves prefixed start-page and retry entries out of the main store into those side stores.
 * loadCache rebuilds a DownloadCache from a record, and its setters write the whole record back
 * and broadcast on a state change. loadCurrent matches a record to the running download by URI,
 * and cleanupStale drops keys that match no current or finished task.
 */
package com.syrimex.market.download;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;

import com.syrimex.market.PrefsHelper;
import com.syrimex.market.model.AppInfo;
import com.syrimex.market.model.PackageState;
import com.syrimex.market.util.PackageUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class DownloadCache {
    /**
     * Volatile so the unlocked first check in migrateLegacyCache sees a true written by another
     * thread; it is set even when the persisted flag shows the migration already ran.
     */
    private static volatile boolean migrated;

    public String packageName;
    public String appName;
    public int versionCode;
    public String savePath;
    public PackageState state;
    public Uri downloadUri;
    public PackageInfoType infoType;

    /**
     * Instances are built only by loadCache here, so each one mirrors a stored record.
     */
    private DownloadCache(String packageName, String appName, int versionCode, String savePath, PackageState state, Uri downloadUri, PackageInfoType infoType) {
        this.packageName = packageName;
        this.appName = appName;
        this.versionCode = versionCode;
        this.savePath = savePath;
        this.state = state;
        this.downloadUri = downloadUri;
        this.infoType = infoType;
    }

    /**
     * Double-checked lock: once the migration is done, the volatile check skips the lock, and the
     * recheck inside stops a second thread that passed the first check from migrating again.
     */
    private static void migrateLegacyCache(Context context) {
        if (migrated) return;
        synchronized (DownloadCache.class) {
            if (migrated) return;
            // The persisted flag, once written true below, makes later processes skip the key scan
            // and only set the in-memory flag.
            if (!PrefsHelper.getBoolean2(context, null, "KEY_SPLIT_DOWNLOAD_STATE_CACHE", false)) {
                SharedPreferences migrationSpAppInfoOrig = PrefsHelper.getPrefs(context, "download_app_infos");
                SharedPreferences migrationSpStartPage = PrefsHelper.getPrefs(context, "download_start_page_cache");
                SharedPreferences migrationSpAutoRetry = PrefsHelper.getPrefs(context, "download_auto_retry_count_cache");
                SharedPreferences.Editor migrationEditorAppInfo = migrationSpAppInfoOrig.edit();
                SharedPreferences.Editor migrationEditorStartPage = migrationSpStartPage.edit();
                SharedPreferences.Editor migrationEditorAutoRetry = migrationSpAutoRetry.edit();
                // getAll gives a snapshot, and removals go through the editor and take effect only
                // on apply, so removing keys inside this loop is allowed.
                Map<String, ?> migrationAllEntries = migrationSpAppInfoOrig.getAll();
                if (migrationAllEntries != null && !migrationAllEntries.isEmpty()) {
                    for (String key : migrationAllEntries.keySet()) {
                        if (key == null) continue;
                        // Example: "PREFIX_START_PAGE-com.a-7" with value "home" becomes "com.a-7"
                        // mapped to "home" in the start-page store and is removed from the main
                        // store.
                        if (key.startsWith("PREFIX_START_PAGE-")) {
                            migrationEditorAppInfo.remove(key);
                            Object value = migrationAllEntries.get(key);
                            if (value != null)
                                migrationEditorStartPage.putString(key.replace("PREFIX_START_PAGE-", ""), value.toString());
                        } else if (key.startsWith("PREFIX_AUTO_RETRY_COUNT-")) {
                            migrationEditorAppInfo.remove(key);
                            Object value = migrationAllEntries.get(key);
                            if (value != null)
                                migrationEditorAutoRetry.putInt(key.replace("PREFIX_AUTO_RETRY_COUNT-", ""), Integer.parseInt(value.toString()));
                        }
                    }
                }
                // The persisted flag is written only after all three editors are applied, so it is
                // never set true without the moved entries being applied first.
                migrationEditorAppInfo.apply();
                migrationEditorStartPage.apply();
                migrationEditorAutoRetry.apply();
                PrefsHelper.putBoolean(context, null, "KEY_SPLIT_DOWNLOAD_STATE_CACHE", true);
            }
            migrated = true;
        }
    }

    /**
     * Example: ("com.a", 7) gives "com.a-7"; Locale.US keeps the digits ASCII whatever the device
     * locale is.
     */
    private static String cacheKey(String packageName, int versionCode) {
        return String.format(Locale.US, "%s-%d", packageName, versionCode);
    }

    /**
     * Any existing record is removed first, and that removal also clears the key's start page and
     * retry marker, so saving resets both.
     */
    public static void saveCache(Context context, String packageName, String appName, int versionCode, String savePath, PackageState state, PackageInfoType infoType) {
        migrateLegacyCache(context);
        DownloadCache appInfo = loadCache(context, packageName, versionCode);
        if (appInfo != null) {
            removeCache(context, packageName, versionCode);
        }

        // Field order is state;versionCode;savePath;appName;packageName;infoType, with no URI;
        // loadCache reads fields by position after splitting on ';', so no value may contain ';'.
        String result = state + ";" + versionCode + ";" + savePath + ";" + appName + ";" + packageName + ";" + infoType;
        PrefsHelper.putString(context, "download_app_infos", cacheKey(packageName, versionCode), result);
    }

    /**
     * Rewrites the record from the object's fields and adds the URI as a seventh field only when
     * one is set; unlike saveCache, it leaves the start-page and retry stores alone.
     */
    private static void writeCache(Context context, DownloadCache appInfo) {
        migrateLegacyCache(context);
        String result;
        if (appInfo.downloadUri != null) {
            result = appInfo.state + ";" + appInfo.versionCode + ";" + appInfo.savePath + ";" + appInfo.appName + ";" + appInfo.packageName + ";" + appInfo.infoType + ";" + appInfo.downloadUri;
        } else {
            result = appInfo.state + ";" + appInfo.versionCode + ";" + appInfo.savePath + ";" + appInfo.appName + ";" + appInfo.packageName + ";" + appInfo.infoType;
        }
        PrefsHelper.putString(context, "download_app_infos", cacheKey(appInfo.packageName, appInfo.versionCode), result);
    }

    /**
     * Returns null when there is no record or it has fewer than six fields; the stored version and
     * package fields are not read back, and the lookup arguments are used instead.
     */
    public static DownloadCache loadCache(Context context, String packageName, int versionCode) {
        migrateLegacyCache(context);
        // A "name;version" packageName overrides both arguments, e.g. "com.a;7" looks up "com.a-7"
        // whatever versionCode was passed.
        if (!TextUtils.isEmpty(packageName) && packageName.contains(";")) {
            String[] pkgNamePlusVersionCode = packageName.split(";");
            packageName = pkgNamePlusVersionCode[0];
            versionCode = Integer.valueOf(pkgNamePlusVersionCode[1]);
        }

        String json = PrefsHelper.getString2(context, "download_app_infos", cacheKey(packageName, versionCode), null);
        if (TextUtils.isEmpty(json))
            return null;

        String[] result = json.split(";");

        if (result.length < 6) {
            return null;
        }

        // State and info-type fields must be exact enum constant names, because valueOf throws
        // IllegalArgumentException for any other string.
        PackageState state = PackageState.valueOf(result[0]);
        String savePath = result[2];
        String appName = String.valueOf(result[3]);
        PackageInfoType infoType = PackageInfoType.valueOf(result[5]);
        Uri downloadUri = null;
        // A seventh field exists only when writeCache had a non-null URI.
        if (result.length > 6) {
            downloadUri = Uri.parse(String.valueOf(result[6]));
        }


        return new DownloadCache(packageName, appName, versionCode, savePath, state, downloadUri, infoType);
    }

    /**
     * Clears the key from all three stores, so the start page and retry marker go with the record.
     */
    public static void removeCache(Context context, String packageName, int versionCode) {
        migrateLegacyCache(context);
        String cacheKey = cacheKey(packageName, versionCode);
        PrefsHelper.removeKeys(context, "download_app_infos", new String[]{cacheKey});
        PrefsHelper.removeKeys(context, "download_start_page_cache", new String[]{cacheKey});
        PrefsHelper.removeKeys(context, "download_auto_retry_count_cache", new String[]{cacheKey});
    }

    /**
     * Returns null when no record exists for the key.
     */
    public static PackageState getState(Context context, String packageName, int versionCode) {
        migrateLegacyCache(context);
        DownloadCache downloadCache = loadCache(context, packageName, versionCode);
        return downloadCache != null ? downloadCache.state : null;
    }

    /**
     * 判断给定 apk 是否处于活跃下载/安装状态。
     */
    public static boolean isActive(Context context, String packageName, int versionCode) {
        migrateLegacyCache(context);
        DownloadCache appInfo = loadCache(context, packageName, versionCode);
        // A missing record counts as inactive, and any one of the six state checks makes it
        // active.
        return appInfo != null && appInfo.state != null && (appInfo.state.isDownloading()
                || appInfo.state.isDownloadQueueing()
                || appInfo.state.isChecking()
                || appInfo.state.isDownloadPaused()
                || appInfo.state.isWaitingInstall()
                || appInfo.state.isSilentInstalling());
    }

    /**
     * 加载当前任务
     */
    public static DownloadCache loadCurrent(Context context) {
        migrateLegacyCache(context);
        // Only the task the provider reports as downloading is checked; its record is looked up
        // with the task's category as package name and categoryId as version code.
        DownloadProviderRecord downloadingTask = DownloadQuery.getDownloadingTask(context);
        DownloadCache downloadCache = null;
        Uri downloadUriInDb = null;

        if (downloadingTask != null) {
            downloadUriInDb = DownloadProviderRecord.uriFor(downloadingTask.id);
            downloadCache = loadCache(context, downloadingTask.toAppInfo().category, downloadingTask.toAppInfo().categoryId);
        }
        if (downloadCache != null) {
            Uri uriInCache = downloadCache.downloadUri;
            // The record is returned only if its stored URI string equals the provider URI for the
            // task id; a record with no URI yet gives null.
            if (uriInCache != null && downloadUriInDb != null && uriInCache.toString().equals(downloadUriInDb.toString())) {
                return downloadCache;
            }
        }
        return null;
    }

    /**
     * Order matters: first-launch wins, then a package that isn't installed means a plain download.
     * Of the rest, auto-update comes before incremental (incrementalCode > 0), which comes before
     * update.
     */
    public static PackageInfoType resolveInfoType(Context context, AppInfo downloadApp) {
        if (downloadApp.firstLaunchDownload) {
            return PackageInfoType.firstLaunchDownload;
        }
        // category is used as the package name here, as in the record keys.
        if (!PackageUtil.isPackageInstalled(context, downloadApp.category)) {
            return PackageInfoType.download;
        }
        if (downloadApp.autoUpdate) {
            return PackageInfoType.autoUpdate;
        }
        if (downloadApp.incrementalCode > 0) {
            return PackageInfoType.incrementalUpdate;
        }
        return PackageInfoType.update;
    }

    /**
     * Kept outside the record string, so writeCache never drops it; saveCache and removeCache
     * clear it.
     */
    public static void saveStartPage(Context context, String packageName, int versionCode, String startPage) {
        migrateLegacyCache(context);
        PrefsHelper.putString(context, "download_start_page_cache", cacheKey(packageName, versionCode), startPage);
    }

    public static String getStartPage(Context context, String packageName, int versionCode) {
        migrateLegacyCache(context);
        return PrefsHelper.getString2(context, "download_start_page_cache", cacheKey(packageName, versionCode), null);
    }

    /**
     * Always writes 1, so getAutoRetryCount reads 1 after any number of marks and 0 before the
     * first mark or after removeCache.
     */
    public static void markAutoRetry(Context context, String packageName, int versionCode) {
        migrateLegacyCache(context);
        PrefsHelper.putInt(context, "download_auto_retry_count_cache", cacheKey(packageName, versionCode), 1);
    }

    public static int getAutoRetryCount(Context context, String packageName, int versionCode) {
        migrateLegacyCache(context);
        return PrefsHelper.getInt2(context, "download_auto_retry_count_cache", cacheKey(packageName, versionCode), 0);
    }

    /**
     * Builds the set of keys for every provider task and downloaded record, then removes every
     * other key from each of the three stores.
     */
    public static void cleanupStale(Context context) {
        migrateLegacyCache(context);
        ArrayList<DownloadProviderRecord> currentTasks = DownloadQuery.getAllTasks(context);
        ArrayList<DownloadedRecord> downloadedTasks = DownloadedRecordDao.listAll(context);

        // The map stands in for a set; only its keys are read.
        Map<String, String> validKeys = null;
        if (currentTasks != null && !currentTasks.isEmpty()) {
            validKeys = new HashMap<>();
            for (DownloadProviderRecord t : currentTasks) {
                validKeys.put(cacheKey(t.toAppInfo().category, t.toAppInfo().categoryId), "");
            }
        }
        if (downloadedTasks != null && !downloadedTasks.isEmpty()) {
            if (validKeys == null) {
                validKeys = new HashMap<>();
            }
            for (DownloadedRecord t : downloadedTasks) {
                validKeys.put(cacheKey(t.toAppInfo().category, t.toAppInfo().categoryId), "");
            }
        }
        if (validKeys == null || validKeys.isEmpty()) {
            // 没有任何任务时不清理缓存
            return;
        }
        SharedPreferences spAppInfoOrig = PrefsHelper.getPrefs(context, "download_app_infos");
        SharedPreferences.Editor editorAppInfo = spAppInfoOrig.edit();
        Map<String, ?> allAppInfos = spAppInfoOrig.getAll();
        if (allAppInfos != null && !allAppInfos.isEmpty()) {
            for (String key : allAppInfos.keySet()) {
                // Example: tasks give {"com.a-7"}; stored keys "com.a-7" and "com.b-3" leave only
                // "com.a-7" in each store.
                if (!validKeys.containsKey(key)) {
                    editorAppInfo.remove(key);
                }
            }
        }
        editorAppInfo.apply();
        SharedPreferences spStartPage = PrefsHelper.getPrefs(context, "download_start_page_cache");
        SharedPreferences.Editor editorStartPage = spStartPage.edit();
        Map<String, ?> allStartPages = spStartPage.getAll();
        if (allStartPages != null && !allStartPages.isEmpty()) {
            for (String key : allStartPages.keySet()) {
                if (!validKeys.containsKey(key)) {
                    editorStartPage.remove(key);
                }
            }
        }
        editorStartPage.apply();
        SharedPreferences spAutoRetry = PrefsHelper.getPrefs(context, "download_auto_retry_count_cache");
        SharedPreferences.Editor editorAutoRetry = spAutoRetry.edit();
        Map<String, ?> allAutoRetries = spAutoRetry.getAll();
        if (allAutoRetries != null && !allAutoRetries.isEmpty()) {
            for (String key : allAutoRetries.keySet()) {
                if (!validKeys.containsKey(key)) {
                    editorAutoRetry.remove(key);
                }
            }
        }
        editorAutoRetry.apply();
    }

    public final void setUri(Context context, Uri uri) {
        // Writes only for a non-null URI that differs from the current one; a null argument never
        // clears a stored URI.
        if ((downloadUri != null && uri != null && !downloadUri.equals(uri)) || downloadUri == null && uri != null) {
            downloadUri = uri;
            writeCache(context, this);
        }
    }

    public final void setState(Context context, PackageState state) {
        // Enum identity comparison; setting the same state again neither writes nor broadcasts.
        if (this.state != state) {
            this.state = state;
            writeCache(context, this);
            context.sendBroadcast(new Intent("com.syrimex.market.PACKAGE_STATUS_CHANGED"));
        }
    }

    public final void markFailed(Context context) {
        // A failure report is ignored while the record is downloading or paused, so those states
        // are kept.
        if (state == PackageState.INSTALL_DOWNLOADING || state == PackageState.INSTALL_DOWNLOAD_PAUSED) {
            return;
        }
        setState(context, PackageState.INSTALL_DOWNLOAD_FAILED);
    }

    public final void markSuccess(Context context) {
        setState(context, PackageState.INSTALL_DOWNLOAD_SUCCESS);
    }

    public final void markReady(Context context) {
        setState(context, PackageState.INSTALL_DOWNLOAD_READY);
    }

    public final void markInstalling(Context context) {
        setState(context, PackageState.INSTALL_DOWNLOAD_INSTALLING);
    }

    public final void markChecking(Context context) {
        setState(context, PackageState.INSTALL_DOWNLOAD_CHECKING);
    }

    /**
     * Constants are stored by name in the record string, so renaming one makes loadCache throw for
     * records saved under the old name.
     */
    public enum PackageInfoType {installed, download, update, incrementalUpdate, autoUpdate, firstLaunchDownload}
}
