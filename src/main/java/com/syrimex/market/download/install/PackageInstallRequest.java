/*
 * Installs an already downloaded package identified by package name and version code.
 * install(Context) checks the parameters, loads the download cache, resolves the file path from
 * the downloaded records and checks the file. Any missing piece ends in a log code, an error
 * dialog or toast, and false. A ready file is then dispatched by extension: APK and XPK files go
 * to requests created from the same InstallManager. Diff and patch files restart the download
 * process, and anything else is rejected with a file-type toast.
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
import com.syrimex.market.download.process.DownloadProcessManager;
import com.syrimex.market.download.process.PackageType;
import com.syrimex.market.log.StatFactory;
import com.syrimex.market.model.PackageState;

import java.io.File;
import java.util.Locale;

public final class PackageInstallRequest {

    /**
     * 根据包名和版本安装已经下载好的文件的请求入参，包含各种请求参数
     * @param manager InstallManager
     * @param packageName 包名
     * @param versionCode 版本号
     */
    PackageInstallRequest(InstallManager manager, String packageName, int versionCode) {
        this.manager = manager;
        this.packageName = packageName;
        this.versionCode = versionCode;
    }

    /**
     *  安装文件的管理类实例
     */
    private InstallManager manager;

    // --------------------------------- 可配置参数 ---------------------------------

    /**
     * 待安装应用的包名
     */
    private String packageName;
    /**
     * 待安装文件的版本号。默认为-1
     */
    private int versionCode = -1;
    /**
     * 待安装应用的名字
     */
    private String appName;
    /**
     * 传给具体安装请求的标记，默认为false
     */
    public boolean keepFile;
    /**
     * 安装任务的任务key
     */
    private String taskKey;

    public boolean install(Context context) {
        if (context instanceof Activity) {
            context = ((Activity) context).getBaseContext();
        }

        // The default task key joins name and version, so com.example.app with 12 gives
        // com.example.app:12. It is built before validation, so a null name with version 5 yields
        // null:5.
        if (taskKey == null) {
            taskKey = packageName + ":" + versionCode;
        }

        // 检查包名是否正确
        if (packageName == null || "".equals(packageName.trim()) || versionCode == -1) {
            // Blank names and the -1 default version are rejected. The dialog gets null, so its
            // title shows no file type.
            DownloadManager2.sendDownloadLog(context, packageName, versionCode, "4401", null);
            InstallDialogs.showParamsError(context, null);
            return false;
        }

        // 检查下载记录
        DownloadCache downloadCache = DownloadCache.loadCache(context, packageName, versionCode);
        // Without a cache entry the request stops here, and the toast uses appName before it is
        // copied from the cache below.
        if (downloadCache == null) {
            DownloadManager2.sendDownloadLog(context, packageName, versionCode, "4402", null);
            InstallDialogs.showNoPackageInDownloadToast(context, appName);
            return false;
        }
        appName = downloadCache.appName;

        // 判断路径是否存在
        String path = DownloadedRecordDao.getFilePath(context, packageName, versionCode);
        // A path that is absent from the records and a path to a deleted file take the same route.
        if (path == null || !new File(path).exists()) {
            StatFactory.createMetricEvent().setPackage(packageName, versionCode).submit(context);

            DownloadManager2.sendDownloadLog(context, packageName, versionCode, "4403", PackageType.getPackageTypeByFileName(path).getLogStatus(), null);

            // With no downloaded record left, the stale cache entry is dropped and a package
            // status broadcast is sent.
            DownloadedRecord record = DownloadedRecordDao.findByPackageAndVersion(context, packageName, versionCode);
            if (record == null) {
                DownloadManager2.sendDownloadLog(context, packageName, versionCode, "4404", null);
                DownloadCache.removeCache(context, packageName, versionCode);

                Intent intent = new Intent("com.syrimex.market.PACKAGE_STATUS_CHANGED");
                context.sendBroadcast(intent);
            }

            // Tri-state label for the dialogs: .apk gives true and .xpk gives false. A null path
            // or any other extension gives null, and so an empty type label.
            Boolean apkInfo = null;
            if (path != null) {
                if (path.toLowerCase(Locale.getDefault()).endsWith(".apk")) {
                    apkInfo = true;
                } else if (path.toLowerCase(Locale.getDefault()).endsWith(".xpk")) {
                    apkInfo = false;
                }
            }

            // A found record offers a redownload; otherwise the detail dialog is opened by package
            // name.
            if (record != null) {
                StatFactory.createEventBuilderWithParam("download_manager_click_redownload", "redownlaod_show", "redownlaod_show").send(context);

                InstallDialogs.showNoPackageError(context, record.toAppInfo(), appName, apkInfo);

            } else if (!TextUtils.isEmpty(packageName)) {
                InstallDialogs.showNoPackageDetail(context, packageName, appName, apkInfo);
            } else {
                InstallDialogs.showNoPackageTip(context, appName, apkInfo);
            }
            return false;
        }

        // 安装文件的状态检查
        if (downloadCache.state == PackageState.INSTALL_DOWNLOAD_SUCCESS) {
            // A cache already in the download-success state sends the package back through the
            // download process and counts as started. Any state other than ready gets a not-ready
            // toast.
            DownloadManager2.sendDownloadLog(context, packageName, versionCode, "4405", null);
            DownloadProcessManager.getInstance().createProcess(packageName, versionCode).start(context);
            return true;
        } else if (downloadCache.state != PackageState.INSTALL_DOWNLOAD_READY) {
            DownloadManager2.sendDownloadLog(context, packageName, versionCode, "4406", null);
            InstallDialogs.showNotReadyToast(context, downloadCache.appName);
            return false;
        }

        // 安装apk文件
        String ext = path.toLowerCase(Locale.getDefault());
        // Extensions are matched on the lowercased path, so Foo.APK is treated as .apk.
        if (ext.endsWith(".apk")) {
            ApkInstallRequest request = manager.createApkInstall(path);
            request.taskKey = taskKey;
            request.cache = downloadCache;
            // The file check is skipped because existence was already confirmed above; keepFile is
            // passed on as deleteAfterInstall.
            request.skipFileCheck = true;
            request.deleteAfterInstall = keepFile;
            request.appName = appName;
            return request.install(context);

            // 安装xpk文件
        } else if (ext.endsWith(".xpk")) {
            // XPK requests are committed through XpkInstallHelper, with keepFile passed as
            // fromDownloadCompleted and fromXpkInstallTask set to true.
            XpkInstallHelper helper = manager.createXpkInstall(path);
            helper.id = taskKey;
            helper.downloadCache = downloadCache;
            helper.fromXpkInstallTask = true;
            helper.fromDownloadCompleted = keepFile;
            helper.appName = appName;
            return helper.commit(context);

            // 安装diff文件
        } else if (ext.endsWith(".diff") || ext.endsWith(".patch")) {
            // Diff and patch files are not installed directly; they are handed to the download
            // process for this package and version.
            DownloadManager2.sendDownloadLog(context, packageName, versionCode, "4407", null);
            DownloadProcessManager.getInstance().createProcess(packageName, versionCode).start(context);
            return true;

            // 其他类型文件
        } else {
            // 目前只支持apk、xpk、diff、patch
            DownloadManager2.sendDownloadLog(context, packageName, versionCode, "4408", null);
            InstallDialogs.showFileTypeErrorToast(context, appName, new File(path).getName());
            return false;
        }
    }
}
