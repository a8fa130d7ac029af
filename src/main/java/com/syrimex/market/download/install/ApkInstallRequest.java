/*
 * Validates an APK file path and queues one install task for it. Callers fill the package-private
 * fields after InstallManager.createApkInstall and then call install(Context). That method derives
 * defaults and checks the file unless told not to. It then either shows an error dialog and
 * returns false, or copies the fields onto a new ApkInstallTask for the manager's task queue. A
 * missing file can also delete the stale download cache entry and broadcast a package status
 * change.
 */
package com.syrimex.market.download.install;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.syrimex.market.download.DownloadCache;
import com.syrimex.market.download.DownloadManager2;
import com.syrimex.market.download.DownloadedRecord;
import com.syrimex.market.download.DownloadedRecordDao;
import com.syrimex.market.download.process.PackageType;
import com.syrimex.market.log.StatFactory;

import java.io.File;

/**
 * 安装apk文件的请求入参，包含各种请求参数
 */
public final class ApkInstallRequest {

    /**
     * 安装apk文件的请求入参，包含各种请求参数
     * @param manager InstallManager
     * @param filePath 要安装的apk文件路径
     */
    ApkInstallRequest(InstallManager manager, String filePath) {
        this.manager = manager;
        this.path = filePath;
    }

    /**
     * 安装管理类实例
     */
    private InstallManager manager;

    // --------------------------------- 可配置参数 ---------------------------------

    /**
     * 要安装的apk文件路径
     */
    private String path;
    /**
     * 是否静默安装，默认为false
     */
    boolean silent;
    /**
     * 是否处于重新安装状态，默认为false
     */
    boolean retry;
    /**
     * 安装时优先操作级别，默认为0
     */
    int priority;
    /**
     * 是否跳过安装文件是否存在的检查，默认为false
     */
    boolean skipFileCheck;
    /**
     * 传给安装任务的标记，默认为false
     */
    boolean deleteAfterInstall;
    /**
     * 传给安装任务的标记，也决定错误提示中的文件类型，默认为false
     */
    boolean showDialog;
    /**
     * 安装的应用程序的名字，安装失败时作为拼接错误提示使用
     */
    public String appName;
    /**
     * 安装任务的任务key
     */
    String taskKey;
    /**
     * 安装任务对应的下载缓存类实例
     */
    DownloadCache cache;

    public boolean install(Context context) {
        // An Activity is swapped for its base context, which is the context that the task and
        // every dialog below receive.
        if (context instanceof Activity) {
            context = ((Activity) context).getBaseContext();
        }

        // Defaults: the task key falls back to the file path, and the app name falls back to the
        // cache's name when a cache is attached.
        if (taskKey == null) {
            taskKey = path;
        }

        if (appName == null && cache != null) {
            appName = cache.appName;
        }

        // Both error paths pass !showDialog as the dialog's isApk flag, so showDialog false labels
        // the file APK and true labels it XPK. The first log also reports 100 or 200 from the same
        // flag.
        if (!skipFileCheck) {
            if (path == null || "".equals(path.trim())) {
                DownloadManager2.sendDownloadLog(context, null, 0, "4501", showDialog ? 100 : 200, null);
                InstallDialogs.showParamsError(context, !showDialog);
                return false;
            }

            File file = new File(path);
            if (!file.exists()) {
                if (cache != null) {
                    StatFactory.createMetricEvent().setPackage(cache.packageName, cache.versionCode).submit(context);
                }

                DownloadManager2.sendDownloadLog(context, null, 0, "4502", 100, "" + PackageType.getPackageTypeByFileName(path).getLogStatus());

                // The record stays null when there is no cache. With a cache but no downloaded
                // record, the cache entry is removed and a package status broadcast is sent.
                DownloadedRecord record = null;
                if (cache != null) {
                    record = DownloadedRecordDao.findByPackageAndVersion(context, cache.packageName, cache.versionCode);
                    if (record == null) {
                        DownloadManager2.sendDownloadLog(context, cache.packageName, cache.versionCode, "4503", 100, null);

                        DownloadCache.removeCache(context, cache.packageName, cache.versionCode);
                        Intent intent = new Intent("com.syrimex.market.PACKAGE_STATUS_CHANGED");
                        context.sendBroadcast(intent);
                    }
                }

                // Dialog choice: a found record offers a redownload of its AppInfo, a cache with a
                // non-empty package name opens the app detail dialog, and otherwise a plain tip is
                // shown.
                if (record != null) {
                    StatFactory.createEventBuilder("download_manager_click_redownload").param(
                            "redownlaod_show", "redownlaod_show"
                    ).send(context);

                    InstallDialogs.showNoPackageError(context, record.toAppInfo(), appName, !showDialog);
                } else if (cache != null && !TextUtils.isEmpty(cache.packageName)) {
                    InstallDialogs.showNoPackageDetail(context, cache.packageName, appName, !showDialog);
                } else {
                    InstallDialogs.showNoPackageTip(context, appName, !showDialog);
                }
                return false;
            }
        }

        boolean silentSignatureCheck = silent;

        // Field names differ on the task: deleteAfterInstall becomes forceInstall, silent becomes
        // skipSignatureCheck, retry becomes silentInstallDisabled, priority becomes
        // installRequestCode and showDialog becomes hideFailureUi.
        ApkInstallTask task = new ApkInstallTask(context, path);
        task.downloadCache = cache;
        task.groupKey = taskKey;
        task.forceInstall = deleteAfterInstall;
        task.skipSignatureCheck = silentSignatureCheck;
        task.displayName = appName;
        task.silentInstallDisabled = retry;
        task.installRequestCode = priority;
        task.hideFailureUi = showDialog;
        // A false return from enqueueApkTask is logged and ends in a repeat-install toast, which
        // names the cache's app name rather than the resolved appName.
        if (manager.taskQueue.enqueueApkTask(task)) {
            return true;
        } else {
            DownloadManager2.sendDownloadLog(context, cache != null ? cache.packageName : null, cache != null ? cache.versionCode : 0, "4504", "");
        }
        InstallDialogs.showRepeatInstallToast(context, cache != null ? cache.appName : null);
        return false;
    }
}
