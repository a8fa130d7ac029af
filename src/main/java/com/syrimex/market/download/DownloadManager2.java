/*
 * Manages app downloads for the market client. It works out what to show for a package from three
 * sources: the per-package DownloadCache entry, the installed version stored in
 * InstalledVersionPrefs, and the update data. A new download runs prepareDownload, then
 * assignDownload2, then either startDownloadTask or restartDownload. That path inserts a download
 * row through DownloadQuery and then drives it by writing status, control and visibility values to
 * the row's content URI. The cache entry for each package and version holds the state and row URI
 * that every instance method reads and rewrites; isDownloadLimitReached picks between downloading
 * and queueing, and startQueuedDownload promotes the current queued entry. Static helpers
 * reconcile the stored local-app table and downloaded records with what PackageManager reports,
 * clean stale rows and files, append an optional debug log and submit stat events.
 */
package com.syrimex.market.download;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;

import com.syrimex.market.AppDirs;
import com.syrimex.market.AppInitializer;
import com.syrimex.market.PrefsHelper;
import com.syrimex.market.R;
import com.syrimex.market.sql.SqlUpdater;
import com.syrimex.market.dialog.WarningDialog;
import com.syrimex.market.download.dialog.ChooseSpaceDialog;
import com.syrimex.market.download.dialog.ClearPackageDialog;
import com.syrimex.market.download.dialog.NoticeActivityDialog;
import com.syrimex.market.download.dialog.WifiAutoDownloadCompleteDialog;
import com.syrimex.market.download.increment.IncrementUpdateManager;
import com.syrimex.market.log.StatFactory;
import com.syrimex.market.model.AppInfo;
import com.syrimex.market.model.PackageState;
import com.syrimex.market.net.RequestError;
import com.syrimex.market.net.ResponseListener;
import com.syrimex.market.net.request.AppVersionRequest;
import com.syrimex.market.net.request.MAppDetailByPackageNameRequest;
import com.syrimex.market.net.response.AppListResponse;
import com.syrimex.market.service.IncrementUpdateService;
import com.syrimex.market.util.ApkSignatureUtil;
import com.syrimex.market.util.AutoUpdateUtil;
import com.syrimex.market.util.DeviceUtil;
import com.syrimex.market.util.FileUtil;
import com.syrimex.market.util.Logger;
import com.syrimex.market.util.NetworkUtils;
import com.syrimex.market.util.NumberParser;
import com.syrimex.market.util.PackageUtil;
import com.syrimex.market.util.ServiceUtil;
import com.syrimex.market.util.StringUtils;
import com.syrimex.market.util.ToastUtils;
import com.syrimex.market.util.thread.SelroVanAsyncTask;
import com.syrimex.market.util.thread.ThreadPools;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * Process-wide singleton; its instance methods all act through the application context held in the
 * field below.
 */
public final class DownloadManager2 {
    /**
     * Created lazily by the first getInstance call and then reused for the life of the process.
     */
    private static DownloadManager2 instance;
    /**
     * Set to false at the start of resumeDownloadsInBackground; no code in this class sets it to
     * true.
     */
    public static boolean sInitialized = false;

    /**
     * Always an application context, because getInstance passes context.getApplicationContext(),
     * so keeping it in the static instance does not hold on to an Activity.
     */
    public final Context context;

    public ArrayList<DownloadProviderRecord> downloadList;

    private DownloadManager2(Context context) {
        this.context = context;
    }

    /**
     * The context argument matters only on the first call; every later call returns the existing
     * instance whatever context is passed.
     */
    public static DownloadManager2 getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadManager2(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * 恢复后台下载。
     *
     * @param appContext 全局Context实例
     */
    public static void resumeDownloadsInBackground(Context appContext) {
        // Cleared before any early return, so the flag is false whether or not downloads are
        // resumed.
        sInitialized = false;
        // The preference defaults to true. When it is off, initialization is reported complete
        // right away and no download rows are touched.
        boolean downloadInBackground = PrefsHelper.getBoolean2(appContext, null, "checkbox_download_in_background", true);
        if (!downloadInBackground) {
            if (AppInitializer.callback != null) {
                AppInitializer.callback.onComplete();
            }
            return;
        }

        // 检查数据库中是否有正在下载的任务，没有则直接完成应用初始化流程
        final int runningCount = DownloadQuery.countRunning(appContext);
        // With no running rows there is nothing to resume, so the initializer callback fires here;
        // on the resume path below this method does not invoke it.
        if (runningCount == 0) {
            if (AppInitializer.callback != null) {
                AppInitializer.callback.onComplete();
            }
            return;
        }

        // Runs before startQueuedDownload, so the auto Wi-Fi tasks are already marked with status
        // 197 and set to the paused cache state before the limit check decides whether a queued
        // entry may start.
        getInstance(appContext).pauseActiveDownloads();

        // 开始队列中的下载
        getInstance(appContext).startQueuedDownload();
    }

    /**
     * 清理无效下载记录
     */
    public static void cleanInvalidDownloadRecords(final Context context){
        // Runs on a background task because each record needs provider deletes and cache loads. A
        // row is deleted when its info has no category or no cache exists for it. A cache for the
        // same version also causes deletion when it has no URI, holds a different URI, or the row
        // has status 200 while the cache is still INSTALL_DOWNLOADING; in those three cases the
        // cache entry is removed as well. A cache whose versionCode differs leaves the row
        // untouched.
        new SelroVanAsyncTask() {

            @Override
            public Object doInBackground() {
                List<DownloadProviderRecord> tasks = DownloadQuery.getAllTasks(context);
                if(tasks == null){
                    return null;
                }
                for(DownloadProviderRecord task : tasks){
                    Uri uri = DownloadProviderRecord.uriFor(task.id);
                    // Without a category there is no key for a cache lookup, so only the provider
                    // row is removed.
                    if(task.toAppInfo().category == null){
                        context.getContentResolver().delete(uri, null, null);
                        continue;
                    }
                    DownloadCache downloadAppInfo = DownloadCache.loadCache(context, task.toAppInfo().category, task.toAppInfo().categoryId);
                    if(downloadAppInfo == null){
                        context.getContentResolver().delete(uri, null, null);
                        continue;
                    }
                    // Only a cache entry for the same version is reconciled; any other case falls
                    // through and keeps the row.
                    if(downloadAppInfo.versionCode == task.toAppInfo().categoryId){
                        if(downloadAppInfo.downloadUri == null) {//正常情况下 任务记录在书库中肯定能找到对应的下载URI 且一定与downloadUri相同
                            context.getContentResolver().delete(uri, null, null);
                            DownloadCache.removeCache(context, task.toAppInfo().category, task.toAppInfo().categoryId);
                        }else if(!downloadAppInfo.downloadUri.equals(uri)){
                            context.getContentResolver().delete(uri, null, null);
                            DownloadCache.removeCache(context, task.toAppInfo().category, task.toAppInfo().categoryId);
                        }else if(task.status == 200 && downloadAppInfo.state == PackageState.INSTALL_DOWNLOADING){ //下载已完成但缓存仍为下载中，删除下载任务以及记录表
                            context.getContentResolver().delete(uri, null, null);
                            DownloadCache.removeCache(context, task.toAppInfo().category, task.toAppInfo().categoryId);
                        }
                    }

                }
                return null;
            }
        }.execute();
    }

    /**
     * 检查已安装app的信息，同步下载缓存信息；如果安装后自动删除则尝试删除相应清空
     */
    public static void syncInstalledPackages(Context context) {
        // 获取所有下载记录，依次检查状态变更
        ArrayList<DownloadedRecord> downloadedRecords = DownloadedRecordDao.listAll(context);

        // With no downloaded records there is nothing to reconcile.
        if (downloadedRecords == null || downloadedRecords.size() <= 0) return;

        for (DownloadedRecord info : downloadedRecords) {
            if (info == null) continue;
            // The category value is passed where a package name is expected; the installed version
            // it yields decides between INSTALLED and a ready state below.
            int currentVersionCode = InstalledVersionPrefs.getInstalledVersion(context, info.toAppInfo().category);
            DownloadCache downloadAppInfo = DownloadCache.loadCache(context, info.toAppInfo().category, info.toAppInfo().categoryId);
            // With no cache entry, one is recreated with type download: INSTALLED when the
            // installed version equals the record's categoryId, otherwise INSTALL_DOWNLOAD_READY.
            if (downloadAppInfo == null) {
                if (currentVersionCode == info.toAppInfo().categoryId) {
                    DownloadCache.saveCache(context, info.toAppInfo().category, info.toAppInfo().packageName, info.toAppInfo().categoryId, info.toAppInfo().versionName, PackageState.INSTALLED, DownloadCache.PackageInfoType.download);
                    // The APK is removed only once the installed version matches, so a file that
                    // has not been installed yet stays on disk.
                    if (isAutoDeleteEnabled(context)) {
                        File file = new File(info.filePath);
                        if (file.exists()) {
                            file.delete();
                        }
                    }
                }else{
                    DownloadCache.saveCache(context, info.toAppInfo().category, info.toAppInfo().packageName, info.toAppInfo().categoryId, info.toAppInfo().versionName, PackageState.INSTALL_DOWNLOAD_READY, DownloadCache.PackageInfoType.download);
                }
            } else {
                if (currentVersionCode == info.toAppInfo().categoryId) {
                    downloadAppInfo.setState(context, PackageState.INSTALLED);
                    if (isAutoDeleteEnabled(context)) {
                        File file = new File(info.filePath);
                        if (file.exists()) {
                            file.delete();
                        }
                    }
                } else {
                    // A not-yet-installed entry that was CHECKING becomes SUCCESS; every other
                    // state becomes READY. Example: installed 10, record 12, cache CHECKING, so
                    // the state becomes INSTALL_DOWNLOAD_SUCCESS.
                    if (downloadAppInfo.state == PackageState.INSTALL_DOWNLOAD_CHECKING) {
                        downloadAppInfo.setState(context, PackageState.INSTALL_DOWNLOAD_SUCCESS);
                    }else{
                        downloadAppInfo.setState(context, PackageState.INSTALL_DOWNLOAD_READY);
                    }
                }
            }
        }
    }

    /*初始化 本地安装APP信息，同时检查升级*/
    public static synchronized void initLocalAppsAndCheckUpdate(final Context context, final boolean checkUpdate, final String checkPackageName) {
        // The synchronized modifier only covers creating and starting the task, because the method
        // returns after execute(). The installed-app sync, the update request and the package-name
        // lookup all run inside the background task, and both requests deliver their results later
        // through their listeners.
        new SelroVanAsyncTask() {
            @Override
            public Object doInBackground() {
                ArrayList<AppInfo> appInfoList = PackageUtil.getInstalledApps(context);

                // An empty installed list skips the sync and the update check, but the
                // package-name lookup below still runs.
                if (appInfoList.size() > 0) {
                    AutoUpdateUtil.refreshAutoUpdateList(context);
                    syncLocalApps(appInfoList, context);

                    syncInstalledPackages(context);
                    if (checkUpdate) { // 检查有无更新
                        // Only apps not ignored forever are sent in the version request.
                        ArrayList<LocalAppInfo> ignoredList = LocalAppDao.getNotIgnoredForever(context);
                        new AppVersionRequest(context.getApplicationContext(), ignoredList, new ResponseListener() {
                            @Override
                            public void onSuccess(Object response) {
                                AppListResponse appUpdateResp = (AppListResponse) response;
                                // A null or invalid response gives AppUpdateCheckTask a null list
                                // instead of stale data.
                                final ArrayList<AppInfo> appUpdateList = (appUpdateResp != null && appUpdateResp.isValid()) ? appUpdateResp.apps : null;
                                new AppUpdateCheckTask(context, appUpdateList) {
                                    @Override
                                    public void onPostExecute(Object result) {
                                        // Started in onPostExecute, so IncrementUpdateService
                                        // starts only after AppUpdateCheckTask's background work
                                        // has finished.
                                        ServiceUtil.startService(context, IncrementUpdateService.class);
                                    }
                                }.execute();
                            }

                            // A failed update request is dropped silently, and the increment
                            // service is not started.
                            @Override
                            public void onError(RequestError error) {
                            }
                        }).commit2();
                    }
                }
                //checkPackageName不为空时，获取checkPackageName对应应用信息并下载
                if (context == null || StringUtils.isEmpty(checkPackageName)) {
                    return null;
                }

                MAppDetailByPackageNameRequest request = new MAppDetailByPackageNameRequest(context, checkPackageName, new ResponseListener() {
                    @Override
                    public void onSuccess(Object response) {
                        AppInfo appInfo = (AppInfo) response;
                        if (appInfo == null) {
                            return;
                        }

                        boolean installable = false;
                        PackageManager packageManager = context.getPackageManager();
                        PackageInfo localPackage = PackageUtil.findPackageInfo(packageManager, appInfo.category);
                        // Example: installed 5 and server 7 starts a download; installed 7 shows
                        // the already-downloaded toast; installed 9 does neither and only records
                        // the stat with false.
                        if (localPackage == null || localPackage.versionCode < appInfo.categoryId) {
                            installable = true;
                            appInfo.fromPackageNameRequest = true;
                            // Calls assignDownload2 directly, so the block, notice, disk-space and
                            // network checks in prepareDownload are not applied on this path.
                            getInstance(context).assignDownload2(appInfo);
                        } else if (localPackage.versionCode == appInfo.categoryId) {
                            ToastUtils.show(context, context.getString(R.string.toast_MDownload_downloaded, appInfo.packageName));
                        }
                        // installable is true only when a download was assigned above.
                        StatFactory.get().createFlagEvent(checkPackageName, installable).submit(context);
                    }

                    @Override
                    public void onError(RequestError error) {
                        // A failed lookup is recorded as not installable.
                        StatFactory.get().createFlagEvent(checkPackageName, false).submit(context);
                    }
                });
                request.commit2();
                return null;
            }
        }.execute();
    }

    /**
     * 初始化本地应用信息。
     *
     * @param context  接受消息的Context
     * @param callback 完成后回调
     */
    public static void initLocalApps(final Context context, final Runnable callback) {
        // Runs the local-app sync without the downloaded-record sync or the update request. The
        // callback must be non-null, because onPostExecute runs it unconditionally.
        new SelroVanAsyncTask() {

            @Override
            public Object doInBackground() {
                Logger.info("LocalApp", "begin init local app...");
                // 首先更新应用中心相关的应用信息
                ArrayList<AppInfo> appInfoList = PackageUtil.getInstalledApps(context);
                if (appInfoList.size() > 0) {
                    AutoUpdateUtil.refreshAutoUpdateList(context);

                    syncLocalApps(appInfoList, context);

                    for (AppInfo info : appInfoList) {
                        // The cache is keyed by the installed package and version, so only an
                        // entry for exactly the installed version is touched; a CHECKING or
                        // INSTALLING entry for it becomes SUCCESS.
                        DownloadCache downloadAppInfo = DownloadCache.loadCache(context, info.packageName, info.versionCode);
                        if (downloadAppInfo != null && (downloadAppInfo.state == PackageState.INSTALL_DOWNLOAD_CHECKING || downloadAppInfo.state == PackageState.INSTALL_DOWNLOAD_INSTALLING)) {
                            downloadAppInfo.setState(context, PackageState.INSTALL_DOWNLOAD_SUCCESS);
                        }
                    }

                }
                return null;
            }

            @Override
            public void onPostExecute(Object result) {
                callback.run();
            }
        }.execute();
    }

    /**
     * Reconciles the stored local-app rows with the installed list. Stored packages that are no
     * longer installed are removed through LocalAppObservers, new packages are recorded, and rows
     * whose version changed are rewritten with their update columns cleared. The signature hashes
     * of all stored rows are then refreshed.
     */
    private static void syncLocalApps(ArrayList<AppInfo> appInfoList, Context context) {
        if (appInfoList == null || appInfoList.size() == 0) return;

        // 首先建立应用包名，以及对应应用版本的一张映射表
        HashMap<String, Integer> records = new HashMap<String, Integer>();
        ArrayList<LocalAppInfo> cachedAppInfo = LocalAppDao.getAllLocalApps(context);
        if (cachedAppInfo != null && cachedAppInfo.size() > 0) {
            for (LocalAppInfo info : cachedAppInfo) {
                String packageName = info.toAppItem().category;
                // likeCount is read as the stored version code for this package.
                int versionCode = info.toAppItem().likeCount;
                if (!TextUtils.isEmpty(packageName)) {
                    // 判断本地SQLite数据库中存储的包名是否真实存在
                    boolean found = false;
                    // Linear scan for each stored row, so the cost grows with stored rows times
                    // installed apps.
                    for (AppInfo app : appInfoList) {
                        if (packageName.equals(app.packageName)) {
                            found = true;
                            break;
                        }
                    }
                    //如果本地存在，则缓存应用信息；不存在则从数据库中移除该版本信息
                    if (!found) {
                        //清除之前已经安装或者升级的信息
                        LocalAppObservers.removeRecorded(context, packageName);
                    } else {
                        records.put(packageName, versionCode);
                    }
                }
            }
        }

        for (int i = 0; i < appInfoList.size(); i++) {
            AppInfo appInfo = appInfoList.get(i);
            //更新自动升级状态
            appInfo.autoUpdate = AutoUpdateUtil.isAutoUpdateEnabled(context, appInfo.packageName);
            // A null result means no stored row with a non-empty package name exists for this app.
            Integer versionCode = records.get(appInfo.packageName);

            if (versionCode == null) {
                //数据库中没保存过信息，为新安装的应用
                LocalAppObservers.recordInstalled(context, appInfo);
            } else if (versionCode != appInfo.versionCode) {
                // The Integer from the map is unboxed for the != test above, so versions are
                // compared by value, not by reference.
                String packageName = appInfo.packageName;
                SqlUpdater up = new SqlUpdater(LocalAppInfo.localUri);
                up.where = "package_name=?";
                up.whereArgs = new String[]{packageName};
                // Resets every update-related column to empty or zero, so a previously found
                // update is dropped until the next version check. local_pubkey_hash is cleared
                // here and filled again by updateLocalPubkeyHashes at the end.
                up.put("app_name", appInfo.appName).put("version_code", appInfo.versionCode).put("version_name", appInfo.versionName != null ? appInfo.versionName : "").put("size", appInfo.size).put("last_modified_time", appInfo.timeStamp).put("local_pubkey_hash", "").put("current_md5", "").put("is_system_app", appInfo.installed ? 1 : 0).put("update_version_name", "").put("update_version_code", 0).put("update_app_id", 0).put("update_download_url", "").put("update_download_url_host", "").put("update_download_etag", "").put("update_icon_url", "").put("update_description", "").put("update_size", 0).put("update_time_server", "").put("is_update", 0).put("increment_update_download_url", "").put("increment_update_new_apk_md5", "").put("increment_update_send_crc", 0).put("increament_update_size", 0).put("skip_increment_update", 0);
                // The installed-version pref is saved only when a row was actually updated, which
                // keeps InstalledVersionPrefs in step with the table.
                if (up.update(context) > 0) {
                    InstalledVersionPrefs.saveInstalledVersion(context, appInfo.packageName, appInfo.versionCode);
                }
            }
        }

        // Runs even when no row changed, and rewrites the hash for every stored row.
        updateLocalPubkeyHashes(context);
    }

    /**
     * Issues one update per stored package. If ApkSignatureUtil throws or returns null, an empty
     * string is stored, so the column never receives null from here.
     */
    static void updateLocalPubkeyHashes(Context appContext) {
        ArrayList<LocalAppInfo> localAppInfos = LocalAppDao.getAllLocalApps(appContext);
        if (localAppInfos == null || localAppInfos.size() <= 0) {
            return;
        }
        for (LocalAppInfo localAppInfo : localAppInfos) {
            String packageName = localAppInfo.toAppItem().category;
            String pubkeyHash = "";
            try {
                pubkeyHash = ApkSignatureUtil.getApkSignature(appContext, packageName);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (pubkeyHash == null) pubkeyHash = "";
            SqlUpdater su = new SqlUpdater(LocalAppInfo.localUri);
            // Builds the selection "package_name=?" with the package bound as its argument.
            su.where = String.format("%s=?", "package_name");
            su.whereArgs = new String[]{packageName};

            su.put("local_pubkey_hash", pubkeyHash)
                    .update(appContext);
        }
    }

    // 删除临时的下载拷贝
    public static void deleteTempCopies(final Context appContext) {
        // Deletes only files named exactly tmpCopy.apk among the .apk files listed from the app's
        // files directory. Any exception ends the pass silently, and files not yet reached are
        // left in place.
        new SelroVanAsyncTask() {
            @Override
            public Object doInBackground() {
                try {
                    // 获取所有下载的APK列表
                    List<File> files = FileUtil.listFilesByExt(appContext.getFilesDir(), ".apk");
                    Iterator<File> iterator = files.iterator();
                    while (iterator.hasNext()) {
                        File file = iterator.next();
                        if ("tmpCopy.apk".equals(file.getName())) {
                            // Removes the entry from the list only; the next line removes the file
                            // from disk.
                            iterator.remove();
                            file.delete();
                        }
                    }
                } catch (Exception e) {
                    // 忽略失败
                }
                return null;
            }
        }.execute();
    }

    // 写入下载调试日志
    private static synchronized void writeDebugLog(Context context, String content) {
        // Being static synchronized, concurrent callers append whole entries one after another.
        // The log directory and download_debug.txt are created when missing, and I/O failures are
        // printed and then ignored.
        File dir = AppDirs.getLogDir(context);
        if (!dir.exists()) {
            dir.mkdirs();
        }

        File f = new File(dir, "download_debug.txt");
        if (!f.exists()) {
            try {
                f.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        try {
            // The second argument opens the file in append mode, so earlier entries are kept.
            FileWriter fileWriter = new FileWriter(f, true);
            BufferedWriter bufferedWriter = new BufferedWriter(fileWriter);
            try {
                bufferedWriter.write(content);
                bufferedWriter.newLine();
            } finally {
                // Closing the BufferedWriter flushes it and closes the underlying FileWriter, so
                // the following close has no further effect.
                bufferedWriter.close();
                fileWriter.close();
            }
        } catch (IOException e) {

            e.printStackTrace();
        }
    }

    /**
     * Does nothing unless the isDownloadDebug pref is true. An empty package, a version of 0 or a
     * missing cache entry writes a noAppInfo entry; otherwise the entry includes the cache's name,
     * package, version and state. The time uses the 12-hour hh:mm:ss pattern with no date.
     */
    public static void logDownloadDebugInfo(Context context, String methodName, String packageName, int versionCode) {
        boolean isDownloadDebug = PrefsHelper.getBoolean2(context, null, "isDownloadDebug", false);
        if (!isDownloadDebug) {
            return;
        }
        if (packageName == null || packageName.equals("") || versionCode == 0) {
            writeDebugLog(context, "noAppInfo!!!!    method:" + methodName + "\n" + "package:" + packageName + "\n" + "versionCode:" + versionCode + "\n" + "time:" + DateFormat.format("hh:mm:ss", System.currentTimeMillis()));
            return;
        }
        DownloadCache downloadAppInfo = DownloadCache.loadCache(context, packageName, versionCode);
        if (downloadAppInfo == null) {
            writeDebugLog(context, "noAppInfo!!!!    method:" + methodName + "\n" + "package:" + packageName + "\n" + "versionCode:" + versionCode + "\n" + "time:" + DateFormat.format("hh:mm:ss", System.currentTimeMillis()));
            return;
        }

        writeDebugLog(context, "method: " + methodName + "\n" + "package:" + packageName + "\n" + "versionCode:" + versionCode + "\n" + "downloadApp:" + downloadAppInfo.appName + ";" + "\n" + downloadAppInfo.packageName + ";" + downloadAppInfo.versionCode + ";" + downloadAppInfo.state + "\n" + "time:" + DateFormat.format("hh:mm:ss", System.currentTimeMillis()));
    }

    /**
     * Precedence runs in this order: an existing cache state, then the installed-version pref,
     * then the version comparison and patch check. A null info or an empty category returns null,
     * not a state.
     */
    public PackageState getPackageState(AppInfo info) {
        if (info == null || TextUtils.isEmpty(info.category)) {
            return null;
        }

        // 多包名处理
        AppInfo fixedInfo = parseVersionedPackage(info);

        String packageName = fixedInfo.category;

        DownloadCache downloadAppInfo = DownloadCache.loadCache(context, packageName, fixedInfo.categoryId);

        // 因为该应用有下载缓存，所以先以该缓存的状态为准
        if (downloadAppInfo != null) {
            // While a cache entry exists its state wins, even if the app has since been installed
            // at another version.
            return downloadAppInfo.state;
        }

        // 已安装
        int thisVersion = InstalledVersionPrefs.getInstalledVersion(context, packageName);
        // -1 from the pref means not installed, which leads to INITIAL below.
        if (thisVersion != -1) {
            // While the feature is not disabled, every installed app reports INSTALLED whatever
            // its version; the comparisons below run only when isFeatureDisabled returns true.
            if (!DownloadHelper.isFeatureDisabled(context)) {
                // 满足feature标记的应用认为是已安装(这部分应用不进行版本升级比较)
                return PackageState.INSTALLED;
            }

            // With an exact-match request, any other installed version, higher or lower, reports
            // INITIAL.
            if (fixedInfo.matchVersionExactly) {
                if (thisVersion != fixedInfo.categoryId) {
                    return PackageState.INITIAL;
                } else {
                    return PackageState.INSTALLED;
                }
            }

            // Example: installed 10 and offered 12 counts as an update. isUpdate is set on the
            // caller's object, and with the increment switch on (its default) fillPatchInfo
            // decides between INCREMENT_UPDATE and UPDATE through patchSize.
            if (thisVersion < fixedInfo.categoryId) {
                boolean openIncrementUpdate = PrefsHelper.getBoolean2(context, null, "switch_open_iu_update", true);
                fixedInfo.isUpdate = true;
                if (openIncrementUpdate) {
                    IncrementUpdateManager.fillPatchInfo(fixedInfo, context);
                    if (fixedInfo.patchSize > 0) {
                        return PackageState.INCREMENT_UPDATE;
                    } else {
                        return PackageState.UPDATE; // 没有补丁信息，使用正常逻辑更新
                    }
                } else {
                    return PackageState.UPDATE;
                }
            } else {
                // An equal or newer installed version reports INSTALLED.
                return PackageState.INSTALLED;
            }
        } else {
            return PackageState.INITIAL;
        }
    }

    /**
     * Public entry point that runs the whole preparation while holding this instance's lock.
     */
    public synchronized void startDownload2(AppInfo appInfo) {
        prepareDownload(appInfo);
    }

    /**
     * 添加下载任务。 步骤如下：
     * 1. 检查应用信息是否合法,是否balocked
     * 2. 检查附加信息弹出dialog
     * 3. 检查磁盘是否支持该应用的下载，不支持则弹出dialog
     * 4. 检查网络
     * 5. 磁盘,网络都准备好,则开始分配下载
     */
    private synchronized void prepareDownload(AppInfo appInfo) {
        // Each check that fails shows its own toast or dialog, submits an event code and returns.
        // The order is validity (4002), block (4901), notices (4902/4903), disk space (4003/4004)
        // and network (4001); assignDownload2 runs only after all of them pass.
        boolean downloadPrepared = false;
        // 检查应用信息是否合法
        if (appInfo == null || TextUtils.isEmpty(appInfo.category)) {
            ToastUtils.show(context, R.string.download_error_common);
            // A null appInfo gets only the toast, because there is no package to attach an event
            // to.
            if (appInfo != null) {
                sendDownloadLog(context, appInfo.category, appInfo.categoryId, "4002", null);
            }
            return;
        } else {
            downloadPrepared = true;
        }

        // 本软件被Block,弹出Dialog
        if (appInfo.isBlocked) {
            // Undoes the true set in the else branch above, so a blocked app stops at the check
            // below.
            downloadPrepared = false;
            String blockReason = appInfo.blockMessage;
            WarningDialog blockDialog = new WarningDialog();
            blockDialog.title = context.getString(R.string.title_dialogDownload_cannotDownload);
            blockDialog.message = TextUtils.isEmpty(blockReason) ? context.getString(R.string.message_dialogDownload_cannotDownload) : blockReason;
            blockDialog.confirmText = context.getString(R.string.button_dialog_know);
            blockDialog.show(context);
            sendDownloadLog(context, appInfo.category, appInfo.categoryId, "4901", null);
        }

        if (!downloadPrepared) {
            return;
        }

        // 检查补充信息
        boolean showExtraInfo = appInfo.extraInfo != null && !TextUtils.isEmpty(appInfo.extraInfo.noticeText) && !appInfo.extraInfo.ignoreFlag;
        boolean showWarning = appInfo.warnOnDownload && !appInfo.warningDismissed;
        // The notice appears only for a package in the INITIAL state, so updates and resumes skip
        // it. Both event codes are submitted when both conditions hold. getPackageState may also
        // rewrite appInfo's category and categoryId.
        if ((showExtraInfo || showWarning) && getPackageState(appInfo) == PackageState.INITIAL) {
            NoticeActivityDialog dialog = new NoticeActivityDialog();
            dialog.title = context.getString(R.string.text_tip);
            dialog.asset = appInfo;
            dialog.show(context);
            if (showWarning) {
                sendDownloadLog(context, appInfo.category, appInfo.categoryId, "4902", null);
            }

            if (showExtraInfo) {
                sendDownloadLog(context, appInfo.category, appInfo.categoryId, "4903", null);
            }
            return;
        }

        // 检验空间占用
        DownloadDiskManager.MountedDisk mountedDisk = DownloadDiskManager.getPreferredDisk(context, false);

        // 必须先看预设的是否有剩余空间，其次是否有足够的空间，然后才是根据情况做下载分配；
        long remainedSize = appInfo.sizeBytes;
        // 首选磁盘不存在或空间不足时，检查其他磁盘
        if (mountedDisk == null || mountedDisk.getReservedSpace() + remainedSize >= mountedDisk.getFreeSpace(true)) {
            boolean existFreeSpace = false;
            for (DownloadDiskManager.MountedDisk currentDisk : DownloadDiskManager.listDisks(context, false)) {
                if (currentDisk.getReservedSpace() + remainedSize < currentDisk.getFreeSpace(true)) {
                    existFreeSpace = true;
                    break;
                }
            }

            // If another disk has room, the user is offered a choice of storage; otherwise the
            // clear-packages dialog is shown. Either way no download is assigned.
            if (existFreeSpace) {
                ChooseSpaceDialog dialog = new ChooseSpaceDialog();
                dialog.title = context.getString(R.string.title_dialogDownload_noSpace);
                dialog.message = context.getString(R.string.message_dialogDownload_noSpace);
                dialog.show(context);

                sendDownloadLog(context, appInfo.category, appInfo.categoryId, "4003", null);
            } else {
                ClearPackageDialog dialog = new ClearPackageDialog();
                dialog.title = context.getString(R.string.title_dialogDownload_noSpace);
                dialog.message = context.getString(R.string.message_dialogDownload_noSpaceToClear);
                dialog.show(context);

                sendDownloadLog(context, appInfo.category, appInfo.categoryId, "4004", null);
            }

            return;
        }

        // Checked only after disk space, so a device with no free space shows the space dialog
        // even when offline.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            ToastUtils.show(context, R.string.download_error_network);
            sendDownloadLog(context, appInfo.category, appInfo.categoryId, "4001", null);
            return;
        }

        assignDownload2(appInfo);
    }

    /**
     * 分配下载
     */
    private void assignDownload2(AppInfo appInfo) {

        // 多包名处理
        AppInfo fixedInfo = parseVersionedPackage(appInfo);

        // Also reached directly from the package-name lookup in initLocalAppsAndCheckUpdate,
        // without the checks in prepareDownload.
        logDownloadDebugInfo(context, "assignDownload", fixedInfo.category, fixedInfo.categoryId);

        // For an FXPK app whose errorCode is at most 1 while the FXPK_PARSE_ERROR flag is set,
        // errorCode becomes 1; it is sent as the retries parameter, so an errorCode of 0 becomes
        // retries=1.
        if (fixedInfo.isFxpk && fixedInfo.errorCode <= 1 && PrefsHelper.getBoolean2(context, null, "FXPK_PARSE_ERROR", false)) {
            fixedInfo.errorCode = 1;
        }

        // Clears any downloaded record for this package and version before a new task is set up;
        // the market's own package passes -1 instead of its version code.
        checkDownloadPermission(context, fixedInfo.category, fixedInfo.categoryId);

        DownloadCache cache = DownloadCache.loadCache(context, fixedInfo.category, fixedInfo.categoryId);
        // 首次下载时需要更改下载数据库
        if (cache == null || cache.state == PackageState.INSTALLED || cache.state == PackageState.INSTALL_DOWNLOAD_READY) {
            boolean onlyWifi = PrefsHelper.getBoolean2(context, null, "checkbox_download_only_wifi", true);
            // The Wi-Fi-only pref defaults to true. A Wi-Fi-subscribed app without Wi-Fi gets its
            // row inserted now but is parked in WIFI_WAITING instead of starting.
            if (onlyWifi && fixedInfo.wifiSubscribe && !NetworkUtils.isWifiAvailable(context)) {
                sendDownloadLog(context, fixedInfo.category, fixedInfo.categoryId, "4904", null);
                DownloadCache.saveCache(context, fixedInfo.category, fixedInfo.packageName, fixedInfo.categoryId, fixedInfo.versionName, PackageState.INITIAL, DownloadCache.resolveInfoType(context, fixedInfo));
                // Reloaded because saveCache wrote a new entry and the local variable still refers
                // to the previous one, or to null.
                cache = DownloadCache.loadCache(context, fixedInfo.category, fixedInfo.categoryId);
                Uri downloadUri = buildDownloadUri(fixedInfo);
                if (cache != null && downloadUri != null) {
                    cache.setUri(context, downloadUri);
                    cache.setState(context, PackageState.WIFI_WAITING);
                    ToastUtils.show(context, R.string.download_wifi_subscribe);
                } else {
                    ToastUtils.show(context, R.string.download_error_common);
                    // The clickPosition 100 separates this failed insert from the 200 sent by
                    // startDownloadTask under the same 4005 code.
                    sendDownloadLog(context, fixedInfo.category, fixedInfo.categoryId, "4005", 100, null);
                    Log.e("DownloadManager", "initDownload() insert to databae failed");
                }
                return;
            } else {
                // The subscribe flag is cleared on fixedInfo before resolveInfoType reads it for
                // the new INITIAL entry.
                fixedInfo.wifiSubscribe = false;
                DownloadCache.saveCache(context, fixedInfo.category, fixedInfo.packageName, fixedInfo.categoryId, fixedInfo.versionName, PackageState.INITIAL, DownloadCache.resolveInfoType(context, fixedInfo));
            }
        }

        // 获取应用包的状态
        PackageState state = DownloadCache.getState(context, fixedInfo.category, fixedInfo.categoryId);
        // 开始下载或者准备开始下载状态
        if (state != null) {
            // INITIAL, SUCCESS and READY go to startDownloadTask; paused, failed and Wi-Fi-waiting
            // entries go through restartDownload; any other state, such as one already
            // downloading, is only logged.
            if (state.isInitial() || state.isDownloadSuccess() || state.isDownloadReady()) {
                startDownloadTask(fixedInfo);
            } else if (state.isDownloadPaused() || state.isDownloadFailed() || state == PackageState.WIFI_WAITING) {
                restartDownload(fixedInfo.category, fixedInfo.categoryId);
            } else {
                Log.e("DownloadManager", "State \"" + state + "\" is wrong when calling assignDownload().");
            }
        } else {
            Log.e("DownloadManager", "readyDownload() 获取应用包状态失败，没有在下载缓存中建立下载记录");
        }

    }

    /*解析“包名;版本号”形式的包名*/
    private static AppInfo parseVersionedPackage(AppInfo appInfo) {
        // Splits only when there are exactly two parts, so "a;b;c" is left unchanged. Example:
        // "com.x;305" gives category com.x and categoryId 305. A non-numeric second part makes
        // Integer.valueOf throw NumberFormatException, and a null appInfo is returned as null.
        if (appInfo != null && appInfo.category != null && appInfo.category.contains(";")) {
            String[] packageNameAndVersionCode = appInfo.category.split(";");
            if (packageNameAndVersionCode.length == 2) {
                appInfo.category = packageNameAndVersionCode[0];
                appInfo.categoryId = Integer.valueOf(packageNameAndVersionCode[1]);
            }
        }
        return appInfo;
    }

    /**
     * 检查是否可以下载
     */
    private void checkDownloadPermission(Context context, String packageName, int versionCode) {
        // The debug log uses the instance context, while the deletion uses the parameter; every
        // caller here passes the instance context.
        logDownloadDebugInfo(this.context, "beforeDownloadCheck", packageName, versionCode);
        if ("com.syrimex.market".equals(packageName)) {
            DownloadedRecordDao.delete2(context, "com.syrimex.market", -1, true);
        } else {
            DownloadedRecordDao.delete2(context, packageName, versionCode, true);
        }
    }

    /**
     * 用于开始一个新下载
     */
    private void startDownloadTask(AppInfo appInfo) {
        // An entry that already has a URI resumes that row instead of inserting another; a new row
        // is queued or started depending on the download limit.
        logDownloadDebugInfo(context, "start", appInfo.category, appInfo.categoryId);
        DownloadCache downloadAppInfo = DownloadCache.loadCache(context, appInfo.category, appInfo.categoryId);
        if (downloadAppInfo == null) {
            Log.e("DownloadManager", "start() downloadAppInfo == null");
            return;
        }

        Uri downloadUri = downloadAppInfo.downloadUri;
        if (downloadUri != null) {
            resumeDownloadRequest(context.getContentResolver(), downloadUri);
        } else {
            // Checked before the insert, so the count cannot include this task's new row.
            boolean isMaxDownloadingCount = isDownloadLimitReached(context);

            downloadUri = buildDownloadUri(appInfo);

            // 开始下载
            if (downloadUri != null) {
                // The URI is stored before the state, so any later restart or cancel of this entry
                // can find its row.
                downloadAppInfo.setUri(context, downloadUri);
                if (isMaxDownloadingCount) {
                    downloadAppInfo.setState(context, PackageState.INSTALL_DOWNLOAD_QUEUEING);
                } else {
                    downloadAppInfo.setState(context, PackageState.INSTALL_DOWNLOADING);
                }

                // The start stat and start page are recorded only when a row was inserted.
                StatFactory.createGroupEvent("download_start").withPackage(appInfo.category).withType(downloadAppInfo.infoType.name()).withExtra(appInfo.extraText).submit(context);
                DownloadCache.saveStartPage(context, appInfo.category, appInfo.categoryId, appInfo.extraText);
            } else {
                ToastUtils.show(context, R.string.download_error_common);
                sendDownloadLog(context, appInfo.category, appInfo.categoryId, "4005", 200, null);
            }
        }
    }

    /**
     * The patch URL is chosen only when patchSize is positive and isUpdate is set; getPackageState
     * sets isUpdate when the installed version is lower.
     */
    private Uri buildDownloadUri(AppInfo appInfo) {
        boolean isUpdate = appInfo.patchSize > 0 && appInfo.isUpdate;
        String downloadUrl = isUpdate ? appInfo.patchUrl : appInfo.apkUrl;
        // This result becomes the ug parameter added by appendDownloadParams.
        boolean isMiUiSystem = PackageUtil.isExternalLocation(appInfo.installLocation);
        downloadUrl = appendDownloadParams(downloadUrl, isMiUiSystem, appInfo.deepLink, appInfo.originalUrl, appInfo.errorCode);

        // A null or empty URL gives null, which callers handle as a failed insert.
        if (!TextUtils.isEmpty(downloadUrl)) {
            return DownloadQuery.insertDownload(context, appInfo, downloadUrl);
        }
        return null;
    }

    /**
     * 恢复下载,步骤如下:
     * 1. 读下载状态标记.如果是下载暂停,下载失败,wifi手动启动则执行下列操作
     * 2. 查看当前数据库下载应用数目是否大于上限,大于上限则下载应用入队列并update到数据库
     * 3. 不大于上限,则正常启动下载
     * 4. 发送restart 请求
     */
    public final void restartDownload(String packageName, int versionCode) {
        // A missing state ends the call. PAUSED, FAILED and WIFI_WAITING become DOWNLOADING, or
        // QUEUEING when the limit is reached; any other state is logged but still written back,
        // and the row is sent the matching resume or pause values.
        final ContentResolver contentResolver = context.getContentResolver();

        logDownloadDebugInfo(context, "restart", packageName, versionCode);
        DownloadCache downloadAppInfo = DownloadCache.loadCache(context, packageName, versionCode);
        PackageState state = DownloadCache.getState(context, packageName, versionCode);

        if (state == null) {
            return;
        }

        boolean isMaxDownloadingCount = isDownloadLimitReached(context);
        // 先保存之前是否是下载暂停状态
        boolean needLog = state.isDownloadPaused();

        // 设置应该下载状态
        if (state == PackageState.INSTALL_DOWNLOAD_PAUSED || state == PackageState.INSTALL_DOWNLOAD_FAILED || state == PackageState.WIFI_WAITING) {
            if (isMaxDownloadingCount) {
                state = PackageState.INSTALL_DOWNLOAD_QUEUEING;
            } else {
                state = PackageState.INSTALL_DOWNLOADING;
            }
        } else {
            Logger.warn("DownloadManager", "State \"" + state + "\" is wrong when calling restart().");
        }
        downloadAppInfo.setState(context, state);

        Uri downloadUri = downloadAppInfo.downloadUri;
        if (downloadUri == null) {
            return;
        }

        // restart前的状态是下载暂停，且当前允许Wifi下下载的情况下，更新自动在WIFI下载状态
        if(needLog && NetworkUtils.isAutoWifiAllowed(context)){
            // Writes auto_download_in_wifi 0 to the row when resuming a paused task on a device
            // where auto Wi-Fi download is allowed.
            setAutoDownloadInWifi(contentResolver,downloadUri,false);
        }
        // 应该处于开启状态
        if (state.isDownloading()) {
            resumeDownloadRequest(contentResolver, downloadUri);
        } else {
            pauseDownloadRequest(contentResolver, downloadUri);
        }
        // A previously paused task records download_resume; failed or Wi-Fi-waiting ones record
        // download_retry.
        if (needLog) {
            StatFactory.createGroupEvent("download_resume").withPackage(packageName).withType(downloadAppInfo.infoType.name()).withExtra(DownloadCache.getStartPage(context, packageName, versionCode)).submit(context);
        } else { // 需要区分反复继续和手动重试
            StatFactory.createGroupEvent("download_retry").withPackage(packageName).withType(downloadAppInfo.infoType.name()).withExtra(DownloadCache.getStartPage(context, packageName, versionCode)).submit(context);
        }
    }

    /**
     * All tests are plain substring checks. Parameters are added when the URL lacks any of "?",
     * "ug", "uid" or "channel", or when it has "&diff" and "?" but no "&uid"; a URL containing
     * downloadAppForOpen is returned as is, and null stays null. Example: "/a.apk" has no "?", so
     * it becomes "/a.apk?channel=…&uid=…&ug=0&ct=…&retries=0".
     */
    private String appendDownloadParams(String downloadUrl, boolean miUiSystem, String deepLink, String originalUrl, int errorCode) {
        if (downloadUrl == null) return null;

        if (downloadUrl.contains("downloadAppForOpen")) {
            return downloadUrl;
        }
        if ((downloadUrl.contains("&diff") && downloadUrl.contains("?") && !downloadUrl.contains("&uid")) || !(downloadUrl.contains("?") && downloadUrl.contains("ug") && downloadUrl.contains("uid") && downloadUrl.contains("channel"))) {

            StringBuilder downloadUrlBuilder = new StringBuilder();
            downloadUrlBuilder.append(downloadUrl);
            // A URL that already has a query gets "&", otherwise the parameters start with "?".
            if (downloadUrl.contains("?")) {
                downloadUrlBuilder.append("&");
            } else {
                downloadUrlBuilder.append("?");
            }

            downloadUrlBuilder.append("channel=");
            downloadUrlBuilder.append(AppInitializer.getChannel(context));
            downloadUrlBuilder.append("&uid=");
            downloadUrlBuilder.append(DeviceUtil.getDeviceId(context));
            downloadUrlBuilder.append("&ug=");
            downloadUrlBuilder.append(miUiSystem ? 1 : 0);
            downloadUrlBuilder.append("&ct=");
            // ct holds the current time in milliseconds, so two calls for the same app build
            // different URLs.
            downloadUrlBuilder.append(System.currentTimeMillis());

            // deepLink is appended as is without URL encoding, and originalUrl is appended after
            // "&" as its own raw query fragment.
            if (!StringUtils.isEmpty(deepLink)) {
                downloadUrlBuilder.append("&attr=");
                downloadUrlBuilder.append(deepLink);
            }
            if (!StringUtils.isEmpty(originalUrl)) {
                downloadUrlBuilder.append("&");
                downloadUrlBuilder.append(originalUrl);
            }

            downloadUrlBuilder.append("&retries=");
            downloadUrlBuilder.append(errorCode);

            downloadUrl = downloadUrlBuilder.toString();
            Logger.debug("DownloadManager", "appended downloadUrl: " + downloadUrl);
        }
        return downloadUrl;
    }

    // 通知下载Provider开始下载
    private void resumeDownloadRequest(ContentResolver contentResolver, Uri downloadUri) {
        // Writes visibility 0, status 190, control 0 and clears wifi_subscribe; the pause and fail
        // writers use visibility 2 and control 1 instead. Only IllegalArgumentException is turned
        // into a toast, so any other exception reaches the caller.
        if (downloadUri == null) {
            Log.e("DownloadManager", "startDownload() 中uri为空");
            return;
        }

        ContentValues values = new ContentValues();
        values.put("visibility", 0);
        values.put("status", 190);
        values.put("control", 0);
        values.put("wifi_subscribe", 0);

        try {
            contentResolver.update(downloadUri, values, null, null);
        } catch (IllegalArgumentException e) {
            ToastUtils.show(context, R.string.toast_downloadError_resume);
        }
    }

    /**
     * Does nothing at the limit. Otherwise the entry from DownloadCache.loadCurrent is moved from
     * QUEUEING to DOWNLOADING. Any other state is logged, but its row is still sent the resume
     * values, and a null URI is only logged by resumeDownloadRequest.
     */
    public final void startQueuedDownload() {
        boolean isMaxDownloadingCount = isDownloadLimitReached(context);
        if (isMaxDownloadingCount) return;

        final ContentResolver contentResolver = context.getContentResolver();
        DownloadCache downloadAppInfo = DownloadCache.loadCurrent(context);
        if (downloadAppInfo == null) {
            return;
        }

        PackageState state = DownloadCache.getState(context, downloadAppInfo.packageName, downloadAppInfo.versionCode);
        if (state == PackageState.INSTALL_DOWNLOAD_QUEUEING) {
            downloadAppInfo.setState(context, PackageState.INSTALL_DOWNLOADING);
        } else {
            Logger.warn("DownloadManager", "State \"" + state + "\" is wrong when calling startQueueing().");
        }

        Uri downloadUri = downloadAppInfo.downloadUri;
        resumeDownloadRequest(contentResolver, downloadUri);
    }

    /**
     * Uses the same visibility and control values as pauseDownloadRequest but status 197, and
     * resets the speed text. Returns the number of rows updated, or 0 for a null URI, and leaves
     * the cache unchanged.
     */
    public final int markDownloadFailed(Uri downloadUri) {
        if (downloadUri != null) {
            ContentValues values = new ContentValues();
            values.put("visibility", 2);
            values.put("status", 197);
            values.put("control", 1);
            values.put("download_speed", "0.00 B/S");
            return context.getContentResolver().update(downloadUri, values, null, null);
        }
        return 0;
    }

    /**
     * Same visibility and control as markDownloadFailed, but status 198.
     */
    private static void pauseDownloadRequest(ContentResolver contentResolver, Uri downloadUri) {
        if (downloadUri != null) {
            ContentValues values = new ContentValues();
            values.put("visibility", 2);
            values.put("status", 198);
            values.put("control", 1);
            contentResolver.update(downloadUri, values, null, null);
        }
    }

    /**
     * A null URI is skipped and nothing is deleted.
     */
    private static void deleteDownloadRequest(ContentResolver contentResolver, Uri downloadUri) {
        if (downloadUri != null) {
            contentResolver.delete(downloadUri, null, null);
        }
    }

    /**
     * Without a cache entry nothing happens, including queue promotion. Otherwise the row, the
     * file and the cache entry are removed, a status broadcast is sent and one queued download may
     * start.
     */
    public final void cancelDownload(String packageName, int versionCode) {
        final ContentResolver contentResolver = context.getContentResolver();

        logDownloadDebugInfo(context, "cancel", packageName, versionCode);
        DownloadCache downloadAppInfo = DownloadCache.loadCache(context, packageName, versionCode);
        if (downloadAppInfo != null) {
            Uri downloadUri = downloadAppInfo.downloadUri;
            Logger.debug("DownloadManager", "deletePackage DownloadUri: " + downloadUri);

            // 找出下载文件
            File file = DownloadedRecordDao.getFile(context, packageName, versionCode);
            // 在删除下载任务前先去除掉残存的数据
            deleteDownloadRequest(contentResolver, downloadUri);
            if (file != null && file.exists()) {
                file.delete();
            }

            // Submitted before removeCache, while the entry's infoType and the stored start page
            // are still looked up for this package.
            StatFactory.createGroupEvent("download_cancel").withPackage(packageName).withType(downloadAppInfo.infoType.name()).withExtra(DownloadCache.getStartPage(context, packageName, versionCode)).submit(context);
            DownloadCache.removeCache(context, packageName, versionCode);

            // 发送通知列表的状态更新广播，以便及时刷新下载管理数据
            Intent broadcastIntent = new Intent("com.syrimex.market.PACKAGE_STATUS_CHANGED");
            // startQueuedDownload then fills the freed slot, if the limit allows.
            context.sendBroadcast(broadcastIntent);

            // 寻找下载队列条目
            startQueuedDownload();
        }
    }

    /**
     * Every unfinished row gets the same status 197 values as markDownloadFailed, without the
     * speed reset. Its cache entry becomes PAUSED only when it is for the same version, so an
     * entry for another version is left alone.
     */
    public final void pauseAllDownloads() {
        // 暂停所有下载中任务
        List<DownloadProviderRecord> unfinishedTasks = DownloadQuery.getUnfinishedTasks(context);
        if (unfinishedTasks == null) {
            return;
        }

        for (DownloadProviderRecord task : unfinishedTasks) {
            Uri downloadUri = DownloadProviderRecord.uriFor(task.id);
            ContentValues values = new ContentValues();
            values.put("visibility", 2);
            values.put("status", 197);
            values.put("control", 1);
            context.getContentResolver().update(downloadUri, values, null, null);

            DownloadCache downloadAppInfo = DownloadCache.loadCache(context, task.toAppInfo().category, task.toAppInfo().categoryId);
            if (downloadAppInfo != null && downloadAppInfo.versionCode == task.toAppInfo().categoryId) {
                downloadAppInfo.setState(context, PackageState.INSTALL_DOWNLOAD_PAUSED);
            }

        }
    }

    /**
     * 删除无效的文件
     */
    public static void deleteSpuriousFiles(Context context) {
        // A null listing (for example an unreadable directory) returns early. Everything except
        // lost+found and recovery (case-insensitive only for recovery) goes into the delete set. A
        // path is spared only when its full path string equals a value from
        // DownloadQuery.getAllPackageNames.
        File[] files = Environment.getDownloadCacheDirectory().listFiles();
        if (files == null) {
            return;
        }

        HashSet<String> spuriousFileNames = new HashSet<String>();
        for (File file : files) {
            if (!file.getName().equals("lost+found") && !file.getName().equalsIgnoreCase("recovery")) {
                spuriousFileNames.add(file.getPath());
            }
        }

        List<String> downloadingPackageNames = DownloadQuery.getAllPackageNames(context);
        if (downloadingPackageNames != null) {
            for (String packageName : downloadingPackageNames) {
                spuriousFileNames.remove(packageName);
            }
        }

        for (String fileName : spuriousFileNames) {
            if (DownloadConfig.verboseLog) {
                Logger.verbose("DownloadManager", "deleting spurious file " + fileName);
            }
            new File(fileName).delete();
        }
    }

    /**
     * Applies the pause steps only to the tasks from getAutoDownloadWifiTasks, marking their rows
     * through markDownloadFailed and setting a matching-version cache to PAUSED.
     */
    public final void pauseActiveDownloads() {
        List<DownloadProviderRecord> autoDownloadTasks = DownloadQuery.getAutoDownloadWifiTasks(context);
        if (autoDownloadTasks == null) {
            return;
        }

        for (DownloadProviderRecord task : autoDownloadTasks) {
            markDownloadFailed(DownloadProviderRecord.uriFor(task.id));

            DownloadCache downloadAppInfo = DownloadCache.loadCache(context, task.toAppInfo().category, task.toAppInfo().categoryId);
            if (downloadAppInfo != null && downloadAppInfo.versionCode == task.toAppInfo().categoryId) {
                downloadAppInfo.setState(context, PackageState.INSTALL_DOWNLOAD_PAUSED);
            }

        }
    }

    /**
     * Stops while any Wi-Fi auto task is still pending. Among auto-updatable apps other than the
     * market, each one with both a cache and an existing APK file must be READY; any other state
     * ends the method without a dialog. count is the number of ready apps and name is the last one
     * seen, so three ready apps give a plural message with the last app's name and 3.
     */
    public final void notifyDownloadComplete() {
        if (DownloadQuery.countWifiAutoPending(context) > 0) {
            return;
        }

        int count = 0;
        String name = "";
        ArrayList<LocalAppInfo> autoDownloadApps = LocalAppDao.getAutoUpdatableApps(context);

        if (autoDownloadApps == null || autoDownloadApps.size() <= 0)
            return;

        for (LocalAppInfo autoDownloadAppInfo : autoDownloadApps) {
            // 获取下载状态,下载状态为成功的应该认为未下载过(可以再次下载)
            DownloadCache cache = DownloadCache.loadCache(context, autoDownloadAppInfo.toAppItem().category, autoDownloadAppInfo.toAppItem().categoryId);
            File apkFile = DownloadedRecordDao.getFile(context, autoDownloadAppInfo.toAppItem().category, autoDownloadAppInfo.toAppItem().categoryId);

            if (cache != null && !autoDownloadAppInfo.toAppItem().category.equals("com.syrimex.market") && apkFile != null && apkFile.exists()) {
                if (cache.state.isDownloadReady()) {
                    name = cache.appName;
                    count++;
                } else {
                    return;
                }

            }
        }
        if (count > 0) {
            WifiAutoDownloadCompleteDialog dialog = new WifiAutoDownloadCompleteDialog();
            dialog.title = context.getString(R.string.title_dialogDownload_audoDownloadComplete);
            // The first count picks the plural form; name and the second count fill the format
            // arguments.
            dialog.message = context.getResources().getQuantityString(R.plurals.message_dialogDownload_audoDownloadComplete, count, name, count);
            dialog.show(context);
        }
    }

    /**
     * Starts DownloadService with an explicit intent built from the given context.
     */
    public static void startDownloadService(Context context) {
        Intent serviceIntent = new Intent(context, DownloadService.class);
        context.startService(serviceIntent);
    }

    /**
     * The limit pref defaults to "2". Example: 2 pending against a limit of 2 counts as reached; a
     * non-numeric value parses to 0, so any count reaches it.
     */
    public static boolean isDownloadLimitReached(Context context) {
        int downloadingCount = DownloadQuery.countPending(context);
        String limitText = PrefsHelper.getString(context, null, "downloading_app_limit", "2");
        int limit = NumberParser.parseIntOrDefault(limitText, 0);
        return downloadingCount >= limit;
    }

    /**
     * Writes 1 for true and 0 for false to the row's auto_download_in_wifi column.
     */
    static void setAutoDownloadInWifi(ContentResolver contentResolver, Uri downloadUri, boolean value) {
        ContentValues values = new ContentValues();
        values.put("auto_download_in_wifi", value ? 1 : 0);
        contentResolver.update(downloadUri, values, null, null);
    }

    /*下载完成后上报*/
    public void reportDownloadFinished(String packageName, AppInfo appInfo) {
        // packageName is only checked for emptiness; the URL comes from appInfo and gets the same
        // parameters as buildDownloadUri, then the finish flag. One GET request is sent on the
        // background executor, the response body is not read, and errors are only printed.
        if (TextUtils.isEmpty(packageName) || appInfo == null) {
            return;
        }
        boolean miUiSystem = PackageUtil.isExternalLocation(appInfo.installLocation);
        boolean isUpdate = appInfo.patchSize > 0 && appInfo.isUpdate;
        final String url0 = appInfo.patchUrl;
        // The AppInfo that PackageUtil.createFileAppInfo builds holds the download URL as editorComment.
        final String url1 = appInfo.editorComment;
        String downloadUrl = isUpdate ? url0 : url1;
        downloadUrl = appendDownloadParams(downloadUrl, miUiSystem, appInfo.deepLink, appInfo.originalUrl, appInfo.errorCode);
        final String url = downloadUrl;
        ThreadPools.BackgroundExecutor.get().submit(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                InputStream in = null;
                try {
                    String urlStr;
                    // finish=true marks this as the completion report.
                    if (url.contains("?")) {
                        urlStr = url + "&finish=true";
                    } else {
                        urlStr = url + "?finish=true";
                    }

                    // This local url shadows the captured String url, which is not used again
                    // after this line.
                    URL url = new URL(urlStr);
                    connection = (HttpURLConnection) url.openConnection();
                    connection.setDoInput(true);
                    connection.setUseCaches(false);
                    connection.setRequestMethod("GET");
                    in = connection.getInputStream();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // The stream is closed before the connection is disconnected, whether or not
                    // the request succeeded.
                    if (in != null) {
                        try {
                            in.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        });

    }

    /**
     * Overload that submits the event with clickPosition 0.
     */
    public static void sendDownloadLog(Context context, String packageName, int versionCode, String eventID, String errorLog) {
        sendDownloadLog(context, packageName, versionCode, eventID, 0, errorLog);
    }

    /**
     * Every download event code in this class ends up in StatFactory's detailed event.
     */
    public static void sendDownloadLog(Context context, String packageName, int versionCode, String eventID, int clickPosition, String errorLog) {
        StatFactory.get().createDetailedEvent(packageName, versionCode, eventID, clickPosition, errorLog).submit(context);
    }

    /**
     * Defaults to true when the preference has never been set.
     */
    public static boolean isAutoInstallEnabled(Context context) {
        return PrefsHelper.getBoolean2(context, null, "checkbox_download_complete_auto_install", true);
    }

    /**
     * Defaults to true; syncInstalledPackages reads it to delete the APK once the installed
     * version matches.
     */
    public static boolean isAutoDeleteEnabled(Context context) {
        return PrefsHelper.getBoolean2(context, null, "checkbox_install_complete_auto_delete", true);
    }
}
