/*
 * Runs one APK install attempt on the calling thread. It checks that the file exists, parses the
 * archive for package name, version and label, and compares signatures against the installed app.
 * It then tries, in order, a root silent install, the no-root auto-install service and the system
 * package installer, stopping at the first stage that returns a non-null Result. handleResult
 * turns failure and reminder Results into dialogs or notifications, often waits on
 * InstallManager's installCallbacks, and some cases rerun the later install stages. Status, the
 * DownloadCache state and the task listener plus the listeners registered under groupKey are
 * updated at start and finish, while preferences keep remind counts, next-remind times and the
 * silent-install failure count across tasks.
 */
package com.syrimex.market.download.install;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.syrimex.market.PrefsHelper;
import com.syrimex.market.R;
import com.syrimex.market.dialog.WarningDialog;
import com.syrimex.market.download.DownloadCache;
import com.syrimex.market.download.DownloadManager2;
import com.syrimex.market.download.DownloadedRecord;
import com.syrimex.market.download.DownloadedRecordDao;
import com.syrimex.market.download.install.autoinstall.AutoInstallChecker;
import com.syrimex.market.download.install.dialog.OpenAutoInstallDialog;
import com.syrimex.market.download.install.dialog.OpenSilentInstallDialog;
import com.syrimex.market.download.install.dialog.SilentInstallFailedDialog;
import com.syrimex.market.download.install.root.SilentInstaller;
import com.syrimex.market.download.process.PackageType;
import com.syrimex.market.log.StatFactory;
import com.syrimex.market.model.PackageState;
import com.syrimex.market.notification.NotificationHelper;
import com.syrimex.market.util.Logger;
import com.syrimex.market.util.shell.CodeTask;

import java.io.File;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;

/**
 * 安装 APK 任务。
 */
public final class ApkInstallTask implements Runnable {

    //
    // 操作参数
    //
    private Context context;
    /**
     * Own listener, notified at start and finish in addition to the global listeners looked up by
     * groupKey.
     */
    ApkInstallListener listener;
    /**
     * Key passed to downloadSession.getApkListeners to find the global listeners notified for this
     * task.
     */
    String groupKey;
    boolean forceInstall;
    int installRequestCode;
    String displayName;
    /**
     * When non-null, gives the provisional name, package and version before the archive is parsed,
     * and has its state moved through checking, installing and ready as the task runs.
     */
    DownloadCache downloadCache;
    String apkPath; // apk 文件所在路径
    boolean skipSignatureCheck; // 是否可以跳过签名检查
    boolean hideFailureUi; // 是否隐藏失败界面提示
    /**
     * When true, trySilentInstall returns null at once; it is set after a silent failure so later
     * retries by this task object skip the root path.
     */
    boolean silentInstallDisabled;

    //
    // 即时信息
    //
    private String appLabel;
    private String packageName;
    private String versionName;
    private int versionCode;
    /**
     * Set once a root install has been launched; finishTask then leaves the cache state to the
     * silent-install callback instead of marking it ready.
     */
    private boolean silentInstallStarted;
    /**
     * Set when the persisted failure count goes past 2, and passed to the failure dialog as its
     * count-limit flag.
     */
    private boolean silentInstallExhausted;


    private Status status;
    /**
     * Read only at the start of run, so setting it after the task has started has no effect.
     */
    private boolean canceled;

    /**
     * Only the context and path are set here; the package-private fields keep their defaults
     * unless they are set before run.
     */
    ApkInstallTask(Context context, String apkPath) {
        this.context = context;
        this.apkPath = apkPath;
    }

    @Override
    public final void run() {
        // A canceled task returns without touching status, cache or listeners, so finishTask is
        // never reached.
        if (canceled) {
            Logger.d("AppInstaller", "ApkInstallTask - run - canceled - " + describeTask());
            return;
        }
        Logger.d("AppInstaller", "ApkInstallTask - run - start install - " + describeTask());
        startChecking();

        // Stays null while each stage passes; every later stage is guarded by result == null, so
        // the first non-null Result skips the rest of the chain.
        Result result = null;
        if (downloadCache != null) {
            // A caller-supplied displayName takes priority over the cache name and, further down,
            // over the archive label.
            if (displayName == null) {
                displayName = downloadCache.appName;
            }
            packageName = downloadCache.packageName;
            // The cache gives no version name, so it is cleared until the archive is parsed; the
            // package name and version code are replaced there too.
            versionName = null;
            versionCode = downloadCache.versionCode;
        }

        // 包是否存在
        if (!new File(apkPath).exists()) {
            // packageName and versionCode come from the cache here and stay at their defaults when
            // there is no cache.
            DownloadManager2.sendDownloadLog(context, packageName, versionCode, "4502", 200, "" + PackageType.APK.getLogStatus());
            result = Result.PACKAGE_NOT_EXISTS;
        }

        // 读取包信息
        if (result == null) {
            PackageManager packageManager = context.getPackageManager();
            // getPackageArchiveInfo returns null when the file cannot be parsed as a package,
            // which becomes PARSE_PACKAGE_FAILED.
            PackageInfo packageInfo = packageManager.getPackageArchiveInfo(apkPath, PackageManager.GET_META_DATA);
            if (packageInfo == null) {
                DownloadManager2.sendDownloadLog(context, packageName, versionCode, "4505", 200, null);
                Logger.w("AppInstaller", "ApkInstallTask - readApkInfo - parse package failed - " + describeTask());
                result = Result.PARSE_PACKAGE_FAILED;
            } else {
                ApplicationInfo applicationInfo = packageInfo.applicationInfo;
                packageName = applicationInfo.packageName;
                versionCode = packageInfo.versionCode;
                versionName = packageInfo.versionName;
                // Pointing both source dirs at the archive lets loadLabel read the label from the
                // APK's own resources, since the package is not installed from this path.
                applicationInfo.sourceDir = apkPath;
                applicationInfo.publicSourceDir = apkPath;
                appLabel = applicationInfo.loadLabel(packageManager).toString();
                if (displayName == null) {
                    displayName = appLabel;
                }
            }
        }

        // 检查签名
        if (result == null) {
            // Labelled block, so each break skips the installed-package check below once the
            // download-history check has decided.
            checkSignature:
            if (skipSignatureCheck) {
                Logger.d("AppInstaller", "ApkInstallTask - checkSignature - disable check signature - " + describeTask());
            } else {
                // 从下载历史尝试读取已安装包信息
                if (downloadCache != null) {
                    // Looks up the cache's package name, not the one just parsed from the archive.
                    AppInstallUtils.CheckSignatureResult fromDownloadHistoryResult = AppInstallUtils.checkSignature(context, downloadCache.packageName, apkPath);
                    if (fromDownloadHistoryResult == AppInstallUtils.CheckSignatureResult.UNINSTALLED) {
                        Logger.d("AppInstaller", "ApkInstallTask - checkSignature - fromDownloadHistory - uninstalled don't need check signature - " + describeTask());
                        break checkSignature;
                    } else if (fromDownloadHistoryResult == AppInstallUtils.CheckSignatureResult.MATCH) {
                        Logger.d("AppInstaller", "ApkInstallTask - checkSignature - fromDownloadHistory - signature match - " + describeTask());
                        break checkSignature;
                    } else if (fromDownloadHistoryResult == AppInstallUtils.CheckSignatureResult.NOT_MATCH) {
                        Logger.w("AppInstaller", "ApkInstallTask - checkSignature - fromDownloadHistory - signature not match - " + describeTask());
                        // statistics
                        StatFactory.createEventBuilderWithParam("xpk_function_ralated", "update_xpk_signature_conflict", "success").send(context);
                        DownloadManager2.sendDownloadLog(context, packageName, versionCode, "4506", "100");
                        result = Result.SIGNATURE_NOT_MATCH;

                        break checkSignature;
                    } else if (fromDownloadHistoryResult == AppInstallUtils.CheckSignatureResult.GET_SIGNATURE_FAILED_FROM_DOWNLOAD_HISTORY) {
                        Logger.w("AppInstaller", "ApkInstallTask - checkSignature - fromDownloadHistory - get signature failed from download history - " + describeTask());
                    } else {
                        Logger.w("AppInstaller", "ApkInstallTask - checkSignature - fromDownloadHistory - check signature result unknown - " + describeTask());
                    }
                }

                // 尝试从已安装包信息读取签名
                AppInstallUtils.CheckSignatureByPackageResult fromInstallResult = AppInstallUtils.checkSignatureByPackage(context, apkPath, packageName);
                // Only NOT_MATCH stops the install; uninstalled, match and either lookup failure
                // leave result null and the chain continues.
                if (fromInstallResult == AppInstallUtils.CheckSignatureByPackageResult.UNINSTALLED) {
                    Logger.d("AppInstaller", "ApkInstallTask - checkSignature - uninstalled don't need check signature - " + describeTask());
                } else if (fromInstallResult == AppInstallUtils.CheckSignatureByPackageResult.MATCH) {
                    Logger.d("AppInstaller", "ApkInstallTask - checkSignature - signature match - " + describeTask());
                } else if (fromInstallResult == AppInstallUtils.CheckSignatureByPackageResult.NOT_MATCH) {
                    Logger.w("AppInstaller", "ApkInstallTask - checkSignature - signature not match - " + describeTask());
                    // statistics
                    StatFactory.createEventBuilderWithParam("xpk_function_ralated", "update_xpk_signature_conflict", "success").send(context);
                    // The last argument tells apart which of the two checks found the mismatch:
                    // "100" for download history, "200" for the installed package.
                    DownloadManager2.sendDownloadLog(context, packageName, versionCode, "4506", "200");
                    result = Result.SIGNATURE_NOT_MATCH;
                } else if (fromInstallResult == AppInstallUtils.CheckSignatureByPackageResult.GET_SIGNATURE_FAILED_FROM_INSTALLED_PACKAGE) {
                    Logger.w("AppInstaller", "ApkInstallTask - checkSignature - get signature failed from installed package - " + describeTask());
                } else if (fromInstallResult == AppInstallUtils.CheckSignatureByPackageResult.GET_SIGNATURE_FAILED_FROM_NEW_PACKAGE) {
                    Logger.w("AppInstaller", "ApkInstallTask - checkSignature - get signature failed from new package - " + describeTask());
                } else {
                    Logger.w("AppInstaller", "ApkInstallTask - checkSignature - check signature result unknown - " + describeTask());
                }

            }
        }

        // 尝试通过 root 或 root 等效方式静默安装
        if (result == null) {
            // Null means the root path was skipped, not that it failed, so the next stage runs.
            result = trySilentInstall();
        }

        // 尝试通过免 root 自动安装桩子安装
        if (result == null) {
            // Null here means no reminder was due, or the service was already running and has been
            // bound.
            result = processAvoidRootAutoInstall();
        }

        // 尝试通过系统包安装器安装
        if (result == null) {
            // Always non-null, so handleResult is always given a Result on this path.
            result = invokeSystemInstaller(new File(apkPath));
        }

        // handleResult can wait on dialogs and rerun install stages before finishTask marks the
        // task finished.
        handleResult(result);
        Logger.d("AppInstaller", "ApkInstallTask - run - install finished - " + describeTask());
        finishTask(result);
    }

    /**
     * 处理安装结果
     */
    private void handleResult(Result result) {
        if (result == null) {
            return;
        }

        // The two success results have no case, so they leave handleResult without any UI.
        switch (result) {
            case PACKAGE_NOT_EXISTS: {
                DownloadedRecord downloadedRecord = null;
                // A cache entry without a matching downloaded record is stale, so it is removed
                // and the status-changed broadcast makes download cards reload their state.
                if (downloadCache != null) {
                    downloadedRecord = DownloadedRecordDao.findByPackageAndVersion(context, downloadCache.packageName, downloadCache.versionCode);
                    if (downloadedRecord == null) {
                        Logger.d("AppInstaller", "ApkInstallTask - handleResult（PACKAGE_NOT_EXISTS） - download app cache info and download history not match: " + describeTask());
                        // 统计下载 APK 没有这个安装包的次数
                        DownloadManager2.sendDownloadLog(context, packageName, versionCode, "4503", 300, null);

                        // 清理缓存
                        DownloadCache.removeCache(context, downloadCache.packageName, downloadCache.versionCode);
                        // 通知下载记录卡片状态变化，重新获取下载状态
                        context.sendBroadcast(new Intent("com.syrimex.market.PACKAGE_STATUS_CHANGED"));
                    }
                }
                // Dialog priority: a redownload offer when a record exists, else a message naming
                // the package, else a bare message.
                if (downloadedRecord != null) {
                    // 优先显示重新下载弹出框
                    // 统计 下载已完成 的 安装包不存在
                    StatFactory.createEventBuilderWithParam("download_manager_click_redownload", "redownlaod_show", "redownlaod_show").send(context);
                    InstallDialogs.showNoPackageError(context, downloadedRecord.toAppInfo(), displayName, !hideFailureUi);
                } else if (!TextUtils.isEmpty(packageName)) {
                    // 提示安装包不存在和我们获取到的包名
                    InstallDialogs.showNoPackageDetail(context, packageName, displayName, !hideFailureUi);
                } else {
                    // 只提示安装包不存在
                    InstallDialogs.showNoPackageTip(context, displayName, !hideFailureUi);
                }

                // Waits on InstallManager's installCallbacks after the dialog is shown, before the
                // task can finish.
                InstallManager.getInstance().installCallbacks.await();
                break;
            }
            case SIGNATURE_NOT_MATCH: {
                // The dialog gets this task's state as JSON, matching the canRestore flag that
                // SIGNATURE_NOT_MATCH carries.
                InstallDialogs.showOptionDialog(context, displayName, packageName, InstallStateSerializer.toJsonApkTask(this));

                InstallManager.getInstance().installCallbacks.await();
                break;
            }
            case PARSE_PACKAGE_FAILED: {
                DownloadedRecord downloadedRecord = null;
                if (downloadCache != null) {
                    downloadedRecord = DownloadedRecordDao.findByPackageAndVersion(context, downloadCache.packageName, downloadCache.versionCode);
                    if (downloadedRecord == null) {
                        Logger.d("AppInstaller", "ApkInstallTask - handleResult（PARSE_PACKAGE_FAILED） - download app cache info and download history not match: " + describeTask());
                        // 统计下载 APK 解析出错的次数
                        DownloadManager2.sendDownloadLog(context, packageName, versionCode, "4503", 200, null);

                        // 清理缓存
                        DownloadCache.removeCache(context, downloadCache.packageName, downloadCache.versionCode);
                        // 通知下载记录卡片状态变化，重新获取下载状态
                        context.sendBroadcast(new Intent("com.syrimex.market.PACKAGE_STATUS_CHANGED"));
                    }
                }
                if (downloadedRecord != null) {
                    // 优先显示重新下载弹出框
                    InstallDialogs.showParseErrorRedownload(context, downloadedRecord.toAppInfo(), displayName, !hideFailureUi);
                } else if (!TextUtils.isEmpty(packageName)) {
                    // 提示解析错误和我们获取到的包名
                    InstallDialogs.showParseErrorDetail(context, packageName, displayName, !hideFailureUi);
                } else {
                    // 只提示解析错误
                    InstallDialogs.showParseErrorDialog(context, displayName, !hideFailureUi);
                }

                InstallManager.getInstance().installCallbacks.await();
                break;
            }
            case INVOKE_SYSTEM_INSTALLER_FAILED: {
                WarningDialog dialog = new WarningDialog();
                // The file type label depends on hideFailureUi, the same flag the other failure
                // dialogs receive inverted.
                dialog.title = context.getString(R.string.title_dialogInstall_installError, InstallDialogs.getFileTypeLabel(!hideFailureUi));
                dialog.message = context.getString(R.string.message_dialogInstall_invokePMError, displayName != null ? "【" + displayName + "】" : "");
                dialog.show(context);
                break;
            }
            case REMIND_OPEN_SILENT_INSTALL: {
                // 10天后再走这里
                PrefsHelper.putLong(context, null, "root_next_time", System.currentTimeMillis() + 1000 * 60 * 60 * 24 * 10);

                // 弹框
                OpenSilentInstallDialog dialog = new OpenSilentInstallDialog();
                dialog.installStashInfo = InstallStateSerializer.toJsonApkTask(this);
                dialog.show(context);
                InstallManager.getInstance().installCallbacks.await();

                // 再走静默安装流程
                Result result2 = trySilentInstall();
                if (result2 == null) {
                    result2 = processAvoidRootAutoInstall();
                    if (result2 == null) {
                        invokeSystemInstaller(new File(apkPath));
                    } else {
                        // 再处理下处理结果
                        handleResult(result2);
                    }
                } else {
                    // 再处理下处理结果
                    handleResult(result2);
                }
                break;
            }
            case SILENT_INSTALL_FAILED: {
                // notification
                int notificationId = (int) UUID.randomUUID().getMostSignificantBits() >> 32;
                NotificationHelper.getInstance(context).showRootInstallErrorNotification(notificationId, apkPath);

                // 之后都不再试图走静默安装
                silentInstallDisabled = true;

                // dialog
                SilentInstallFailedDialog dialog = new SilentInstallFailedDialog();
                dialog.appName = displayName;
                dialog.silentFailedCountLimit = silentInstallExhausted;
                dialog.installStashInfo = InstallStateSerializer.toJsonApkTask(this);
                dialog.isApk = !hideFailureUi;
                dialog.show(context);
                InstallManager.getInstance().installCallbacks.await();

                break;
            }
            case REMIND_OPEN_AVOID_ROOT_AUTO_INSTALL: {
                OpenAutoInstallDialog dialog = new OpenAutoInstallDialog();
                dialog.installStashInfo = InstallStateSerializer.toJsonApkTask(this);
                dialog.show(context);
                InstallManager.getInstance().installCallbacks.await();

                // Read after the dialog so the system installer is used only while the
                // auto-install service is still not marked as opened.
                boolean openedAutomaticInstallationServices = PrefsHelper.getBoolean2(context, null, "KEY_OPENED_AUTOMATIC_INSTALLATION_SERVICES", false);
                if (!openedAutomaticInstallationServices) {
                    // 尝试调系统安装器
                    invokeSystemInstaller(new File(apkPath));
                }
                break;
            }
        }
    }

    /**
     * 任务标志文本
     */
    private String describeTask() {
        // Colon-joined identity used in every log line; fields not yet known print as "null", e.g.
        // "null:null:null:0:/path/app.apk" before any cache or archive data.
        return displayName + ":" + packageName + ":" + versionName + ":" + versionCode + ":" + apkPath;
    }

    /**
     * 尝试通过系统包安装器安装。
     */
    private Result invokeSystemInstaller(File file) {
        // Success only means the installer activity was started, not that the package got
        // installed; any exception from startActivity becomes INVOKE_SYSTEM_INSTALLER_FAILED.
        Result result;
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            // NEW_TASK is required because the context may not be an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            Logger.d("AppInstaller", "ApkInstallTask - invokeSystemInstaller - invoke system installer success - " + describeTask());
            result = Result.INVOKE_SYSTEM_INSTALLER_SUCCESS;
        } catch (Exception e) {
            e.printStackTrace();
            DownloadManager2.sendDownloadLog(context, packageName, versionCode, "4508", null);
            Logger.w("AppInstaller", "ApkInstallTask - invokeSystemInstaller - invoke system installer failed - " + describeTask());
            result = Result.INVOKE_SYSTEM_INSTALLER_FAILED;
        }
        return result;
    }

    /**
     * 尝试通过 root 静默安装
     */
    private Result trySilentInstall() {
        // Returns null when the root path does not apply, a reminder Result when the user should
        // be asked to enable it, or a silent success or failure.
        if (silentInstallDisabled) {
            Logger.d("AppInstaller", "ApkInstallTask - trySilentInstall - disable silent install - " + describeTask());
            return null;
        }

        // The app never silently installs its own package.
        if (context.getPackageName().equals(packageName)) { // 不能静默安装自己
            Logger.d("AppInstaller", "ApkInstallTask - trySilentInstall - yyh self not use silent install - " + describeTask());
            return null;
        }

        if (!AppInstallUtils.hasSuBinary()) {
            Logger.d("AppInstaller", "ApkInstallTask - trySilentInstall - not root - " + describeTask());
            return null;
        }

        // 下载完成后自动安装设为开启，直接执行安装操作跳过提醒打开静默安装弹框的步骤
        boolean installHideAfterDownloadComplete = PrefsHelper.getBoolean2(context, null, "install_hide_after_download_complete", false);
        if (!installHideAfterDownloadComplete) {
            long nextTime = PrefsHelper.getLong2(context, null, "root_next_time", System.currentTimeMillis());
            int rootInstallRemindCount = PrefsHelper.getInt2(context, null, "KEY_ROOT_INSTALL_REMIND_COUNT", 0);

            // 提醒次数小于2次，且到了下一次提醒安装的时间，则返回"提醒开启静默安装"结果
            if (!(rootInstallRemindCount < 2 && System.currentTimeMillis() >= nextTime)) {
                Logger.d("AppInstaller", "ApkInstallTask - trySilentInstall - next time remind open silent install time hasn't arrived - " + describeTask());
                return null;
            }
            Logger.d("AppInstaller", "ApkInstallTask - trySilentInstall - remind open silent install - " + describeTask());
            PrefsHelper.putInt(context, null, "KEY_ROOT_INSTALL_REMIND_COUNT", rootInstallRemindCount + 1);
            return Result.REMIND_OPEN_SILENT_INSTALL;
        }

        // 静默安装
        installTask();

        // 当前线程等待后台线程执行，
        // 等后台线程安装完毕，本线程读取安装结果
        silentInstallStarted = true;
        Result result = null;
        // 创建计数器
        final CountDownLatch latch = new CountDownLatch(1);
        final Result[] results = new Result[1];
        SilentInstaller.installSilently(context, apkPath, new CodeTask() {
            @Override
            public final int onStatus(boolean status) {
                // A false status from the installer is a failure; the cache goes back to ready so
                // the user can install again.
                if (!status) {
                    if (downloadCache != null) {
                        downloadCache.markReady(context);
                    }
                    Logger.w("AppInstaller", "ApkInstallTask - trySilentInstall - silent install failed - " + describeTask());
                    results[0] = Result.SILENT_INSTALL_FAILED;
                } else {
                    // 判断是否安装成功
                    PackageManager pm = context.getPackageManager();
                    PackageInfo packageInfo = null;
                    try {
                        packageInfo = pm.getPackageInfo(packageName, 0);
                    } catch (PackageManager.NameNotFoundException e) {
                    }

                    // Success is confirmed only if the package is now installed at a version code
                    // no lower than the archive's; e.g. archive 120 with installed 118 counts as
                    // failure.
                    if (packageInfo != null && versionCode <= packageInfo.versionCode) {
                        Logger.i("AppInstaller", "ApkInstallTask - trySilentInstall - silent install success - " + describeTask());

                        results[0] = Result.SILENT_INSTALL_SUCCESS;
                    } else {
                        if (downloadCache != null) {
                            downloadCache.markReady(context);
                        }

                        Logger.w("AppInstaller", "ApkInstallTask - trySilentInstall - silent install failed by package info validation failed - " + describeTask());

                        // statistics
                        DownloadManager2.sendDownloadLog(context, packageName, versionCode, "4507", null);
                        results[0] = Result.SILENT_INSTALL_FAILED;
                    }
                }
                // Counted down on every branch, so await below returns once the callback has run.
                latch.countDown();
                return 0;
            }
        });

        // 在这里等待后台线程执行完毕
        try {
            // If interrupted, results[0] may still be null, which the check below treats as
            // failure.
            latch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // 处理结果
        result = results[0];
        if (result == null) {
            Logger.w("AppInstaller", "ApkInstallTask - trySilentInstall - silent install failed (result 0 is null) - " + describeTask());
            result = Result.SILENT_INSTALL_FAILED;
        }

        // The failure count is persisted across tasks. A third failure in a row (count 3 > 2)
        // turns the option off, zeroes the counter and delays the next root reminder ten days.
        if (result == Result.SILENT_INSTALL_FAILED) {
            // statistics
            DownloadManager2.sendDownloadLog(context, packageName, versionCode, "4507", null);

            // 记录安装失败次数
            int failedCount = PrefsHelper.getInt2(context, null, "root_install_counter", 0);
            failedCount++;
            PrefsHelper.putInt(context, null, "root_install_counter", failedCount);

            if (failedCount > 2) {
                silentInstallExhausted = true;

                Logger.w("AppInstaller", "ApkInstallTask - trySilentInstall - closed silent install and install count reset - " + describeTask());

                // 连续失败3次，重置设置，关闭选项，清空计数
                PrefsHelper.putBoolean(context, null, "install_hide_after_download_complete", false);
                PrefsHelper.putInt(context, null, "root_install_counter", 0);
                PrefsHelper.putLong(context, null, "root_next_time", System.currentTimeMillis() + 1000 * 60 * 60 * 24 * 10);

                // statistics
                StatFactory.createEventBuilderWithParam("root_install", "root_install_info", "over_3_time_lost_permission").send(context);
            }
        } else if (result == Result.SILENT_INSTALL_SUCCESS) {
            // 失败次数清0
            int failedCount = PrefsHelper.getInt2(context, null, "root_install_counter", 0);
            if (failedCount != 0) {
                PrefsHelper.putInt(context, null, "root_install_counter", 0);
            }
        }
        return result;
    }

    /**
     * 处理免 root 自动安装桩服务
     */
    @SuppressLint("ObsoleteSdkInt")
    private Result processAvoidRootAutoInstall() {
        // Below API 16 (Jelly Bean) this path is skipped.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            Logger.d("AppInstaller", "ApkInstallTask - processAvoidRootAutoInstall - version too low cant use avoid root auto install - " + describeTask());
            return null;
        }

        if (context.getPackageName().equals(packageName)) { // 不能静默安装自己
            Logger.d("AppInstaller", "ApkInstallTask - processAvoidRootAutoInstall - yyh self not use avoid root auto install - " + describeTask());
            return null;
        }

        // 免 root 自动安装服务如果已开启则直接返回
        if (AutoInstallChecker.isServiceRunning(context)) {
            // 启动绑定
            Logger.d("AppInstaller", "ApkInstallTask - processAvoidRootAutoInstall - avoid root auto install services running - " + describeTask());
            // With the service running, it is bound with the app label and null is returned, so
            // the system installer is still started next.
            InstallManager.getInstance().bindManager.bind(context, appLabel);

            return null;
        }

        //  防打搅
        boolean openedAutomaticInstallationServices = PrefsHelper.getBoolean2(context, null, "KEY_OPENED_AUTOMATIC_INSTALLATION_SERVICES", false);
        if (openedAutomaticInstallationServices) {
            Logger.d("AppInstaller", "ApkInstallTask - processAvoidRootAutoInstall - opened avoid root auto install services - " + describeTask());
            return null;
        }
        if (PrefsHelper.getBoolean2(context, null, "KEY_BOOLEAN_USER_CLICK_NO_LONGER_REMIND", false)) {
            Logger.d("AppInstaller", "ApkInstallTask - processAvoidRootAutoInstall - no longer to remind the user to select - " + describeTask());
            return null;
        }

        // 最多提醒两次
        int alertCount = PrefsHelper.getInt2(context, null, "KEY_INT_AVOID_ROOT_AUTO_INSTALL_ALERTED_COUNT", 0);
        // Counts 0 and 1 pass, so the reminder is shown at most twice.
        if (alertCount >= 2) {
            Logger.d("AppInstaller", "ApkInstallTask - processAvoidRootAutoInstall - remind count beyond the limit - " + describeTask());
            return null;
        }

        // 提醒间隔两天
        long nextTime = PrefsHelper.getLong2(context, null, "KEY_LONG_AVOID_ROOT_AUTO_INSTALL_NEXT_ALERT_TIME", 0L);
        if (System.currentTimeMillis() >= nextTime) {
            Logger.d("AppInstaller", "ApkInstallTask - processAvoidRootAutoInstall - remind open avoid root auto install - " + describeTask());
            PrefsHelper.putInt(context, null, "KEY_INT_AVOID_ROOT_AUTO_INSTALL_ALERTED_COUNT", alertCount + 1);
            PrefsHelper.putLong(context, null, "KEY_LONG_AVOID_ROOT_AUTO_INSTALL_NEXT_ALERT_TIME", System.currentTimeMillis() + 172800000L);
            return Result.REMIND_OPEN_AVOID_ROOT_AUTO_INSTALL;
        } else {
            Logger.d("AppInstaller", "ApkInstallTask - processAvoidRootAutoInstall - next time remind open avoid root auto install time has arrived - " + describeTask());
            return null;
        }
    }

    /**
     * Outcome of a stage. canRestore is true for exactly the four results whose handleResult case
     * hands this task's JSON state to a dialog: signature mismatch, silent-install reminder,
     * silent failure and auto-install reminder.
     */
    public enum Result {
        SILENT_INSTALL_SUCCESS(false),
        INVOKE_SYSTEM_INSTALLER_SUCCESS(false),

        PARSE_PACKAGE_FAILED(false),
        SIGNATURE_NOT_MATCH(true),
        PACKAGE_NOT_EXISTS(false),
        INVOKE_SYSTEM_INSTALLER_FAILED(false),

        REMIND_OPEN_SILENT_INSTALL(true),
        SILENT_INSTALL_FAILED(true),

        REMIND_OPEN_AVOID_ROOT_AUTO_INSTALL(true);

        private boolean canRestore;

        /**
         * 是否可以恢复
         */
        public final boolean isCanRestore() {
            return canRestore;
        }

        Result(boolean canRestore) {
            this.canRestore = canRestore;
        }
    }

    /**
     * CHECKING is set at the start of run, INSTALLING only before a root install, FINISHED at the
     * end, and WAITING by markWaiting.
     */
    enum Status {
        WAITING,
        CHECKING,
        INSTALLING,
        FINISHED
    }

    /**
     * Marks the cache as checking and tells the own listener and then each group listener that the
     * install has started.
     */
    private void startChecking() {
        setStatus(Status.CHECKING);
        if (downloadCache != null) {
            downloadCache.markChecking(context);
        }
        if (listener != null) {
            listener.onInstallStarted(this);
        }
        // 发送全局通知
        List<ApkInstallListener> list = InstallManager.getInstance().downloadSession.getApkListeners(groupKey);
        if (list != null && !list.isEmpty()) {
            for (ApkInstallListener apkInstallListener : list) {
                apkInstallListener.onInstallStarted(this);
            }
        }
    }

    /**
     * Looks up the group listeners but calls nothing on them.
     */
    private void installTask() {
        setStatus(Status.INSTALLING);
        if (downloadCache != null) {
            downloadCache.setState(context, PackageState.INSTALL_DOWNLOAD_INSTALLING_REAL);
        }
        // 发送全局通知
        List<ApkInstallListener> list = InstallManager.getInstance().downloadSession.getApkListeners(groupKey);
        if (list != null && !list.isEmpty()) {
            for (ApkInstallListener apkInstallListener : list) {

            }
        }
    }

    /**
     * 任务完成
     */
    private void finishTask(Result result) {
        setStatus(Status.FINISHED);
        if (!silentInstallStarted && downloadCache != null) {
            this.downloadCache.markReady(context);
        }
        if (listener != null) {
            result.isCanRestore();
            listener.onInstallFinished(this);
        }
        // 发送全局通知
        List<ApkInstallListener> list = InstallManager.getInstance().downloadSession.getApkListeners(groupKey);
        if (list != null && !list.isEmpty()) {
            for (ApkInstallListener apkInstallListener : list) {
                result.isCanRestore();
                apkInstallListener.onInstallFinished(this);
            }
        }

    }

    /**
     * Sets WAITING and marks the cache as installing; the group listeners are looked up but not
     * called.
     */
    void markWaiting() {
        setStatus(ApkInstallTask.Status.WAITING);
        if (downloadCache != null) {
            downloadCache.markInstalling(context);
        }
        // 发送全局通知
        List<ApkInstallListener> list = InstallManager.getInstance().downloadSession.getApkListeners(groupKey);
        if (list != null && !list.isEmpty()) {
            for (ApkInstallListener apkInstallListener : list) {

            }
        }
    }

    /**
     * Only stores the value; no listener is told about status changes.
     */
    private void setStatus(Status status) {
        if (this.status == status) {
            return;
        }
        this.status = status;
    }
}
