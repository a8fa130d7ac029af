/*
 * Static helpers for install decisions. They provide two signature comparisons that report why
 * they could not compare, a check for su binaries, and a root test that runs the shell id command
 * and waits for its answer. A further routine opens system settings so the user can enable the
 * auto-install accessibility service, followed by a guide or failure dialog.
 */
package com.syrimex.market.download.install;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.text.TextUtils;

import com.syrimex.market.PrefsHelper;
import com.syrimex.market.download.DownloadedRecordDao;
import com.syrimex.market.download.LocalAppDao;
import com.syrimex.market.download.LocalAppInfo;
import com.syrimex.market.download.install.autoinstall.AutoInstallChecker;
import com.syrimex.market.log.StatFactory;
import com.syrimex.market.util.ApkSignatureUtil;
import com.syrimex.market.util.Logger;
import com.syrimex.market.util.shell.ResultTask;
import com.syrimex.market.util.shell.ShellManager;

import java.io.File;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;

public final class AppInstallUtils {

    /**
     * Outcomes of checkSignature; the last one means no hash was stored in the download records
     * for the APK path.
     */
    public enum CheckSignatureResult {
        /**
         * 签名匹配
         */
        MATCH,
        /**
         * 签名不匹配
         */
        NOT_MATCH,
        /**
         * 未安装
         */
        UNINSTALLED,
        /**
         * 获取下载记录中的签名失败
         */
        GET_SIGNATURE_FAILED_FROM_DOWNLOAD_HISTORY
    }

    /**
     * 和下载记录中的签名比较
     *
     * @param context context
     * @param packageName 包名
     * @param apkPath Apk存放路径
     * @return CheckSignatureResult
     */
    public static CheckSignatureResult checkSignature(Context context, String packageName, String apkPath) {
        // The stored value compared here is the serviceStatus of the local app record. No record,
        // or an empty value, is reported as UNINSTALLED before any hash is read.
        String installServicesFlag = null;
        LocalAppInfo localAppInfo = LocalAppDao.findLocalApp(context, packageName);
        if (localAppInfo != null) {
            installServicesFlag = localAppInfo.toAppItem().serviceStatus;
        }
        if (TextUtils.isEmpty(installServicesFlag)) {
            return CheckSignatureResult.UNINSTALLED;
        }

        String signatureByServices = DownloadedRecordDao.getPubKeyHash(context, apkPath);
        if (TextUtils.isEmpty(signatureByServices)) {
            return CheckSignatureResult.GET_SIGNATURE_FAILED_FROM_DOWNLOAD_HISTORY;
        }

        // This is an exact, case-sensitive string comparison; on a mismatch both values are logged
        // before NOT_MATCH is returned.
        boolean isSignatureMatch = signatureByServices.equals(installServicesFlag);
        if (!isSignatureMatch) {
            Logger.warn("AppInstaller", "AppInstallUtils - signature not match - "
                    + installServicesFlag + ":" + signatureByServices);
        }
        return isSignatureMatch ? CheckSignatureResult.MATCH : CheckSignatureResult.NOT_MATCH;
    }

    private final static String[] PATHS_OF_SU = {"/system/bin/su", "/system/xbin/su", "/su"};

    /**
     * 判断是不是root机器
     *
     * @return true or false
     */
    public static boolean hasSuBinary() {
        // Only existence is tested, in array order, and the first hit returns true; no file is
        // executed.
        for (final String path : PATHS_OF_SU) {
            File file = new File(path);
            if (file.exists()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Outcomes of checkSignatureByPackage, which separates a failed read of the installed APK from
     * a failed read of the new file.
     */
    public enum CheckSignatureByPackageResult {
        /**
         * 签名匹配
         */
        MATCH,
        /**
         * 签名不匹配
         */
        NOT_MATCH,
        /**
         * 未安装
         */
        UNINSTALLED,
        /**
         * 获取已安装应用的签名失败
         */
        GET_SIGNATURE_FAILED_FROM_INSTALLED_PACKAGE,
        /**
         * 获取安装包的签名失败
         */
        GET_SIGNATURE_FAILED_FROM_NEW_PACKAGE,
    }

    /**
     * 验证本地安装包文件的签名和已安装的文件签名是否匹配
     *
     * @param context context
     * @param path    本地安装包文件路径
     * @param packageName 包名
     * @return CheckSignatureByPackageResult
     */
    public static CheckSignatureByPackageResult checkSignatureByPackage(Context context, String path, String packageName) {
        // 包管理服务
        PackageManager pm = context.getPackageManager();
        // 包含已卸载但保留数据的应用
        PackageInfo packageInfo;
        // A failed lookup is the only route to UNINSTALLED. The installed hash is read first, so
        // when both reads fail the installed-package failure is the one reported.
        try {
            packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
        } catch (PackageManager.NameNotFoundException e) {
            // 如果应用没有安装，不能验证签名
            return CheckSignatureByPackageResult.UNINSTALLED;
        }
        // 已安装应用的文件路径
        String filePath = packageInfo.applicationInfo.sourceDir;

        // 已安装应用的签名
        String signatureFile = ApkSignatureUtil.getSignatureHash(filePath);
        if (signatureFile == null || "".equals(signatureFile.trim())) {
            return CheckSignatureByPackageResult.GET_SIGNATURE_FAILED_FROM_INSTALLED_PACKAGE;
        }

        // 新文件的签名
        String newFileSignture = ApkSignatureUtil.getSignatureHash(path);
        if (newFileSignture == null || "".equals(newFileSignture.trim())) {
            return CheckSignatureByPackageResult.GET_SIGNATURE_FAILED_FROM_NEW_PACKAGE;
        }

        // 验证签名是否一致
        boolean isSignatureMatch = signatureFile.equals(newFileSignture);
        if (!isSignatureMatch) {
            Logger.warn("AppInstaller", "AppInstallUtils - signature not match - "
                    + signatureFile + ":" + newFileSignture);
        }
        return isSignatureMatch ? CheckSignatureByPackageResult.MATCH : CheckSignatureByPackageResult.NOT_MATCH;
    }

    public static void openAutoInstallSettings(Activity activity) {
        boolean isOpenSucc = false;
        // The accessibility settings screen is tried first and general settings second. A
        // NullPointerException, such as one from a null activity, is caught the same way as a
        // missing screen.
        try {
            Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
            activity.startActivity(intent);
            isOpenSucc = true;
        } catch (ActivityNotFoundException | NullPointerException e) {
            e.printStackTrace();

            try {
                Intent intent = new Intent(Settings.ACTION_SETTINGS);
                activity.startActivity(intent);
                isOpenSucc = true;
            } catch (ActivityNotFoundException | NullPointerException e2) {
                e2.printStackTrace();
            }
        }

        // After a screen opened, the guide dialog and its stat event appear only while the service
        // is still off and the stored preference flag is false. If neither screen opened, the
        // failure dialog is shown instead.
        if (isOpenSucc) {
            if (!AutoInstallChecker.isServiceEnabled(activity)) {
                if (!PrefsHelper.getBoolean2(activity, null, "KEY_OPENED_AUTOMATIC_INSTALLATION_SERVICES", false)) {
                    StatFactory.createEventBuilder("avoid_root_auto_install").param(
                            "open_guide_dialog", "show"
                    ).send(activity);
                    InstallDialogs.showOpenAutoInstallGuide(activity);
                }
            }
        } else {
            InstallDialogs.showOpenAutoInstallFailed(activity);
        }
    }

    // 通过执行 id 命令判断是否拥有root权限，会阻塞等待结果
    public static boolean isHaveRootPermission() {
        // A one-element array lets the anonymous callback hand its result back, and the latch with
        // count one makes this method wait for that callback.
        final boolean[] status = new boolean[1];

        final CountDownLatch latch = new CountDownLatch(1);

        ResultTask task = new ResultTask() {
            @Override
            public boolean onResult(long sequence, int id, boolean callbackExist, String ret) {
                Logger.debug("AppInstaller", "AppInstallUtils - isHaveRootPermission - "
                        + "seq=" + sequence + ", id=" + id + ", success=" + callbackExist
                        + "; ret=" + ret);

                // Root is inferred from the lowercased output containing gid=0. An output such as
                // uid=0(root) gid=0(root) gives true, while null output gives false.
                status[0] = (ret != null && ret.toLowerCase(Locale.getDefault()).contains("gid=0"));

                latch.countDown();

                return true;
            }
        };


        String cmd = "id";
        // This timeout value goes to ShellManager.submit; the wait below has no limit of its own.
        int timeout = 60000;
        ShellManager.getInstance().submit(cmd, timeout, task);

        try {
            // Blocks the calling thread until the callback counts down. If the thread is
            // interrupted, the stack trace is printed and whatever status[0] holds is returned,
            // which is false unless the callback already ran.
            latch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        return status[0];
    }
}
