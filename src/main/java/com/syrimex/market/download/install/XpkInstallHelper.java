/*
 * Validates a requested XPK install and passes it to the manager's task queue as an
 * XpkInstallTask. commit first checks that the package file exists, unless the request came from
 * an XPK install task. It then runs the AppInstallUtils signature check, and finally checks that
 * no task with the same id is running or queued. Each failure logs a code, shows a dialog or
 * toast, and returns false.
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
import com.syrimex.market.util.Logger;

import java.io.File;

/**
 * 用于进行 XPK 安装的辅助类
 */
public final class XpkInstallHelper {
    /**
     * Owner whose taskQueue receives the built task.
     */
    private InstallManager manager;
    /** 要安装的 XPK 的路径 */
    String path;
    /** 任务分组标识（同一个 id 的任务只有一个在运行） */
    String id;
    /**  下载信息 */
    DownloadCache downloadCache;
    /**
     * Copied into the task as retainApk, where it decides whether a toast announces decompression.
     */
    boolean fromDownloadCompleted;
    /** 跳过签名检查 */
    boolean disableSignatureCheck;
    /** 是否来自 XPK 安装任务（为 true 时不检查安装包路径） */
    boolean fromXpkInstallTask;
    /**
     * Copied into the task as md5PassCount.
     */
    int installNumber;
    public String appName;

    XpkInstallHelper(InstallManager manager, String path) {
        this.manager = manager;
        this.path = path;
    }

    /**
     * 安装
     *
     * @param context Context
     * @return 是否已提交安装任务
     */
    public final boolean commit(Context context) {
        // An Activity is swapped for its base context, so the task built below holds that context
        // rather than the Activity.
        if (context instanceof Activity) {
            context = ((Activity) context).getBaseContext();
        }
        // Without an id the path becomes the group key, so two requests for the same file count as
        // duplicates.
        if (this.id == null) {
            this.id = path;
        }

        if (!fromXpkInstallTask) {
            // A blank path is a parameter error: code 4601 is logged and commit stops before any
            // file access.
            if (path == null || "".equals(path.trim())) {
                DownloadManager2.sendDownloadLog(context, null, 0, "4601", 100, null);
                InstallDialogs.showParamsError(context, false);
                return false;
            } else {
                File file = new File(path);
                if (!file.exists()) {
                    if (downloadCache != null) {
                        StatFactory.createMetricEvent().withPackage(downloadCache.packageName, downloadCache.versionCode).submit(context);
                    }
                    StatFactory.createMetricEvent().withInstallError(null, 0, "4602", 100, "" + PackageType.getPackageTypeByFileName(path).getLogStatus()).submit(context);
                    DownloadedRecord downloadedRecord = null;
                    // A cache with no matching downloaded record is stale, so it is removed and a
                    // status-changed broadcast is sent.
                    if (downloadCache != null) {
                        downloadedRecord = DownloadedRecordDao.findByPackageAndVersion(context, downloadCache.packageName, downloadCache.versionCode);
                        if (downloadedRecord == null) {
                            DownloadManager2.sendDownloadLog(context, downloadCache.packageName, downloadCache.versionCode, "4603", 100, null);
                            DownloadCache.removeCache(context, downloadCache.packageName, downloadCache.versionCode);
                            context.sendBroadcast(new Intent("com.syrimex.market.PACKAGE_STATUS_CHANGED"));
                        }
                    }
                    // Picks the dialog. A downloaded record offers a redownload with its app info;
                    // otherwise a cache with a package name shows the app's detail; otherwise a
                    // plain tip appears.
                    if (downloadedRecord != null) {
                        StatFactory.createEventBuilderWithParam("download_manager_click_redownload", "redownlaod_show", "redownlaod_show").send(context);
                        InstallDialogs.showNoPackageError(context, downloadedRecord.toAppInfo(), this.appName, false);
                    } else if (downloadCache != null && !TextUtils.isEmpty(downloadCache.packageName)) {
                        InstallDialogs.showNoPackageDetail(context, downloadCache.packageName, this.appName, false);
                    } else {
                        InstallDialogs.showNoPackageTip(context, this.appName, false);
                    }
                    return false;
                }
            }
        }

        // Local copy, so a MATCH result can skip the task's own check without changing the helper.
        boolean skipSignatureCheck = disableSignatureCheck;
        if (!skipSignatureCheck) {
            // With no cache there is no package name to check, and the task is built with
            // skipSignatureCheck false.
            if (downloadCache != null) {
                AppInstallUtils.CheckSignatureResult signatureResult = AppInstallUtils.checkSignature(context, downloadCache.packageName, path);
                if (signatureResult == AppInstallUtils.CheckSignatureResult.UNINSTALLED) {
                    Logger.debug("AppInstaller", "XpkInstallHelper - commit - uninstalled don't need check signature - " + describe());
                } else if (signatureResult == AppInstallUtils.CheckSignatureResult.MATCH) {
                    skipSignatureCheck = true;
                    Logger.debug("AppInstaller", "XpkInstallHelper - commit - signature match - " + describe());
                } else if (signatureResult == AppInstallUtils.CheckSignatureResult.NOT_MATCH) {
                    StatFactory.createEventBuilderWithParam("xpk_function_ralated", "update_xpk_signature_conflict", "success").send(context);

                    // The helper is serialized so the option dialog can carry it; the string has
                    // the form InstallStateSerializer.restoreInstallTask reads.
                    String jsonData = InstallStateSerializer.toJsonXpkHelper(this);
                    InstallDialogs.showOptionDialog(context, appName, downloadCache.packageName, jsonData);
                    DownloadManager2.sendDownloadLog(context, downloadCache.packageName, downloadCache.versionCode, "4604", 100, null);
                    Logger.warn("AppInstaller", "XpkInstallHelper - commit - signature not match - " + describe());

                    // Waits on the manager's installCallbacks before returning false.
                    InstallManager.getInstance().installCallbacks.await();
                    return false;
                } else if (signatureResult == AppInstallUtils.CheckSignatureResult.GET_SIGNATURE_FAILED_FROM_DOWNLOAD_HISTORY) {
                    Logger.warn("AppInstaller", "XpkInstallHelper - commit - get signature failed from download history - " + describe());
                } else {
                    Logger.warn("AppInstaller", "XpkInstallHelper - commit - check signature result unknown - " + describe());
                }
            }
        }

        XpkInstallTask installTask = new XpkInstallTask(context, path);
        installTask.groupKey = id;
        installTask.cacheData = downloadCache;
        installTask.retainApk = fromDownloadCompleted;
        installTask.skipSignatureCheck = skipSignatureCheck;
        installTask.appLabel = this.appName;
        installTask.md5PassCount = installNumber;

        // A false return means the same id is already running or queued, so result code 3121 is
        // logged and a repeat-install toast is shown.
        if (manager.taskQueue.enqueueXpkTask(installTask)) {
            return true;
        } else {
            String downloadPackageName = downloadCache != null ? downloadCache.packageName : null;
            int downloadVersionCode = downloadCache != null ? downloadCache.versionCode : 0;
            StatFactory.createMetricEvent().withInstallResult(downloadPackageName, downloadVersionCode, "3121", "").submit(context);

            InstallDialogs.showRepeatInstallToast(context, downloadCache != null ? downloadCache.appName : null);
            return false;
        }
    }

    /**
     * Text for log lines: appName:packageName:savePath:versionCode:path when a cache exists, else
     * the path, else 'unknown'.
     */
    private String describe() {
        if (downloadCache != null)
            return downloadCache.appName + ":" + downloadCache.packageName + ":" + downloadCache.savePath + ":" + downloadCache.versionCode + ":" + path;
        else if (path != null)
            return path;
        else
            return "unknown";
    }
}
