/*
 * Builds and shows every user-facing install error, warning and guide. Each method fills a dialog
 * or toast from string resources and calls show. Most wrap the app name in 【】 brackets, or use an
 * empty string when the name is null. The title's file type comes from getNullableTypeLabel, which
 * also allows an empty label, or from getFileTypeLabel, which only yields APK or XPK. Several
 * methods pass a literal false to getFileTypeLabel, so their titles always read XPK.
 */
package com.syrimex.market.download.install;

import android.app.Activity;
import android.content.Context;

import com.syrimex.market.R;
import com.syrimex.market.dialog.WarningDialog;
import com.syrimex.market.download.dialog.ReDownloadDialog;
import com.syrimex.market.download.install.dialog.FeedbackDialog;
import com.syrimex.market.download.install.dialog.OpenAppDetailDialog;
import com.syrimex.market.download.install.dialog.ReinstallDialog;
import com.syrimex.market.download.install.dialog.SignatureNotMatchDialog;
import com.syrimex.market.download.install.dialog.StorageNotEnoughDialog;
import com.syrimex.market.model.AppInfo;
import com.syrimex.market.util.ToastUtils;

public final class InstallDialogs {

    /**
     * Tri-state label: null gives an empty string, true gives APK and false gives XPK.
     */
    private static String getNullableTypeLabel(Boolean isApk) {
        return isApk == null ? "" : (isApk ? "APK" : "XPK");
    }

    // 获取应用包名或文件不存在
    static void showParamsError(Context context, Boolean isApk) {
        FeedbackDialog dialog = new FeedbackDialog();
        dialog.title = context.getString(R.string.title_dialogInstall_installError, getNullableTypeLabel(isApk));
        dialog.message = context.getString(R.string.message_dialogInstall_paramsError);
        dialog.feedbackTitle = context.getString(R.string.message_dialogInstall_paramsErrorFeedbackTitle);
        dialog.feedbackMessage = context.getString(R.string.message_dialogInstall_paramsErrorFeedbackMessage);
        dialog.show(context);
    }

    // 安装包被删除啦,需要重新下载
    static void showNoPackageError(Context context, AppInfo appInfo, String appName, Boolean isApk) {
        String appNameSuffix = appName != null ? "【" + appName + "】" : "";
        ReDownloadDialog dialog = new ReDownloadDialog();
        dialog.title = context.getString(R.string.title_dialogInstall_installError, getNullableTypeLabel(isApk));
        dialog.message = context.getString(R.string.message_dialogInstall_noPackage, appNameSuffix);
        dialog.asset = appInfo;
        dialog.show(context);
    }

    /**
     * Uses the same title as the other missing-package dialogs, but carries only the package name
     * to an app-detail dialog instead of an AppInfo.
     */
    static void showNoPackageDetail(Context context, String packageName, String appName, Boolean isApk) {
        String appNameSuffix = appName != null ? "【" + appName + "】" : "";
        OpenAppDetailDialog dialog = new OpenAppDetailDialog();
        dialog.title = context.getString(R.string.title_dialogInstall_installError, getNullableTypeLabel(isApk));;
        dialog.message = context.getString(R.string.message_dialogInstall_noPackageToDetail, appNameSuffix);
        dialog.packageName = packageName;
        dialog.show(context);
    }

    /**
     * Fallback for missing packages when neither a download record nor a package name is
     * available; it reuses the noPackage message in a plain warning dialog.
     */
    static void showNoPackageTip(Context context, String appName, Boolean isApk) {
        String appNameSuffix = appName != null ? "【" + appName + "】" : "";
        WarningDialog dialog = new WarningDialog();
        dialog.title = context.getString(R.string.title_dialogInstall_installError, getNullableTypeLabel(isApk));;
        dialog.message = context.getString(R.string.message_dialogInstall_noPackage, appNameSuffix);
        dialog.show(context);
    }



    // 签名不匹配选对话框
    static void showOptionDialog(Context context, String appName, String packageName, String path) {
        SignatureNotMatchDialog dialog = new SignatureNotMatchDialog();
        dialog.appName = appName;
        dialog.packageName = packageName;
        dialog.installStashInfo = path;
        dialog.show(context);
    }



    // 下载列表中没有安装包
    public static void showNoPackageInDownloadToast(Context context, String appName) {
        String appNameSuffix = appName != null ? "【" + appName + "】" : "";
        ToastUtils.show(context, context.getString(R.string.toast_dialogInstall_noPackageInDownload, appNameSuffix));
    }

    // 安装包状态未就绪
    static void showNotReadyToast(Context context, String appName) {
        String appNameSuffix = appName != null ? "【" + appName + "】" : "";
        ToastUtils.show(context, context.getString(R.string.toast_dialogInstall_stausNotReady, appNameSuffix));
    }

    // 安装包文件类型错误，无法进行安装
    public static void showFileTypeErrorToast(Context context, String appName, String fileName) {
        String appNameSuffix = appName != null ? "【" + appName + "】" : "";
        ToastUtils.show(context, context.getString(R.string.toast_dialogInstall_fileTypeError, appNameSuffix, fileName));
    }

    // 重复安装
    static void showRepeatInstallToast(Context context, String appName) {
        String appNameSuffix = appName != null ? "【" + appName + "】" : "";
        ToastUtils.show(context, context.getString(R.string.toast_dialogInstall_cannotRepeatInstall, appNameSuffix));
    }

    // apk文件解析错误
    static void showParseErrorRedownload(Context context, AppInfo appInfo, String appName, boolean isApk) {
        String appNameSuffix = appName != null ? "【" + appName + "】" : "";
        ReDownloadDialog dialog = new ReDownloadDialog();
        dialog.title = context.getString(R.string.title_dialogInstall_installError, getFileTypeLabel(isApk));
        dialog.message = context.getString(R.string.toast_dialogInstall_praseApkErrorReDownload, appNameSuffix);
        dialog.asset = appInfo;
        dialog.show(context);
    }
    /**
     * Detail variant: it keeps only the package name, so no AppInfo is needed.
     */
    static void showParseErrorDetail(Context context, String packageName, String appName, boolean isApk) {
        String appNameSuffix = appName != null ? "【" + appName + "】" : "";
        OpenAppDetailDialog dialog = new OpenAppDetailDialog();
        dialog.title = context.getString(R.string.title_dialogInstall_installError, getFileTypeLabel(isApk));
        dialog.message = context.getString(R.string.toast_dialogInstall_praseApkErrorToDetail, appNameSuffix);
        dialog.packageName = packageName;
        dialog.show(context);
    }
    /**
     * Plain warning variant that carries the generic parse-error message.
     */
    static void showParseErrorDialog(Context context, String appName, boolean isApk) {
        String appNameSuffix = appName != null ? "【" + appName + "】" : "";
        WarningDialog dialog = new WarningDialog();
        dialog.title = context.getString(R.string.title_dialogInstall_installError, getFileTypeLabel(isApk));
        dialog.message = context.getString(R.string.message_dialogInstall_praseApkError, appNameSuffix);
        dialog.show(context);
    }

    // 安装包错误
    static void showPackageErrorRedownload(Context context, AppInfo appInfo, String appName) {
        String appNameSuffix = appName != null ? "【" + appName + "】" : "";
        ReDownloadDialog dialog = new ReDownloadDialog();
        dialog.title = context.getString(R.string.title_dialogInstall_installError, getFileTypeLabel(false));;
        dialog.message = context.getString(R.string.message_dialogInstall_packageErrorReDownload, appNameSuffix);
        dialog.asset = appInfo;
        dialog.show(context);
    }
    /**
     * Detail variant of the package error, keyed by package name alone.
     */
    static void showPackageErrorDetail(Context context, String packageName, String appName) {
        String appNameSuffix = appName != null ? "【" + appName + "】" : "";
        OpenAppDetailDialog dialog = new OpenAppDetailDialog();
        dialog.title = context.getString(R.string.title_dialogInstall_installError, getFileTypeLabel(false));;
        dialog.message = context.getString(R.string.message_dialogInstall_packageErrorToDetail, appNameSuffix);
        dialog.packageName = packageName;
        dialog.show(context);
    }
    /**
     * The feedback text needs both name and version: Foo with 1.2 gives 【Foo(1.2)】. A null in
     * either gives an empty string, even though the message may still show 【Foo】.
     */
    static void showPackageErrorFeedback(Context context, String appName, String appVersion) {
        String appNameSuffix = appName != null ? "【" + appName + "】" : "";
        String feedbackSuffix = appName != null && appVersion != null ? "【" + appName + "(" + appVersion + ")" + "】" : "";

        FeedbackDialog dialog = new FeedbackDialog();
        dialog.title = context.getString(R.string.title_dialogInstall_installError, getFileTypeLabel(false));;
        dialog.message = context.getString(R.string.message_dialogInstall_packageErrorFeedback, appNameSuffix);
        dialog.feedbackTitle = context.getString(R.string.message_dialogInstall_packageErrorFeedbackTitle);
        dialog.feedbackMessage = context.getString(R.string.message_dialogInstall_packageErrorFeedbackMessage, feedbackSuffix);
        dialog.show(context);
    }

    // 安装包遇到无法预期的原因
    static void showUnknownReasonDetail(Context context, String appName, String path) {
        String appNameSuffix = appName != null ? "【" + appName + "】" : "";
        ReinstallDialog dialog = new ReinstallDialog();
        dialog.title = context.getString(R.string.title_dialogInstall_installError, getFileTypeLabel(false));;
        dialog.message = context.getString(R.string.message_dialogInstall_unknowReason, appNameSuffix);
        dialog.installStashInfo = path;
        dialog.show(context);
    }
    /**
     * Follows the same two-suffix rule as showPackageErrorFeedback, but with the unknown-reason
     * strings.
     */
    static void showUnknownReasonFeedback(Context context, String appName, String appVersion) {
        String appNameSuffix = appName != null ? "【" + appName + "】" : "";
        String feedbackSuffix = appName != null && appVersion != null ? "【" + appName + "(" + appVersion + ")" + "】" : "";

        FeedbackDialog dialog = new FeedbackDialog();
        dialog.title = context.getString(R.string.title_dialogInstall_installError, getFileTypeLabel(false));;
        dialog.message = context.getString(R.string.message_dialogInstall_unknowReasonFeedback, appNameSuffix);
        dialog.feedbackTitle = context.getString(R.string.message_dialogInstall_unknowReasonFeedbackTitle);
        dialog.feedbackMessage = context.getString(R.string.message_dialogInstall_unknowReasonFeedbackMessage, feedbackSuffix);
        dialog.show(context);
    }

    // 存储空间不足时的ui提示
    static void showTimingDialog(Context context, String appName, long packageSize, long available, long target) {
        StorageNotEnoughDialog dialog = new StorageNotEnoughDialog();
        dialog.packageSize = packageSize;
        dialog.appName = appName;
        dialog.saveSize = available;
        dialog.remainingSize = target;
        dialog.show(context);
    }

    // 创建文件失败
    static void showCreateFileError(Context context, String appName) {
        // Create-file failure warning whose title is fixed to XPK.
        String appNameSuffix = appName != null ? "【" + appName + "】" : "";
        WarningDialog dialog = new WarningDialog();
        dialog.title = context.getString(R.string.title_dialogInstall_installError, getFileTypeLabel(false));;
        dialog.message = context.getString(R.string.message_dialogInstall_createFileError, appNameSuffix);
        dialog.show(context);
    }
    /**
     * Sets the same title and message as showCreateFileError, so the two show identical warnings.
     */
    static void showCreateFileErrorTip(Context context, String appName) {
        String appNameSuffix = appName != null ? "【" + appName + "】" : "";
        WarningDialog dialog = new WarningDialog();
        dialog.title = context.getString(R.string.title_dialogInstall_installError, getFileTypeLabel(false));;
        dialog.message = context.getString(R.string.message_dialogInstall_createFileError, appNameSuffix);
        dialog.show(context);
    }

    // 写入文件失败
    static void showWriteFileError(Context context, String appName) {
        String appNameSuffix = appName != null ? "【" + appName + "】" : "";
        WarningDialog dialog = new WarningDialog();
        dialog.title = context.getString(R.string.title_dialogInstall_installError, getFileTypeLabel(false));;
        dialog.message = context.getString(R.string.message_dialogInstall_writeFileError, appNameSuffix);
        dialog.show(context);
    }




    /**
     * Guide shown after a settings screen opens while the accessibility service is still off; its
     * confirm button uses the open-service label.
     */
    static void showOpenAutoInstallGuide(Activity activity) {
        WarningDialog dialog = new WarningDialog();
        dialog.title = activity.getString(R.string.title_dialogInstall_openAvoidAutoInstall);
        dialog.message = activity.getString(R.string.message_dialogInstall_openAvoidAutoInstall);
        dialog.confirmText = activity.getString(R.string.button_dialogInstall_openAvoidAutoInstall);
        dialog.show((Context) activity);
    }

    /**
     * Failure counterpart used when neither settings screen could be started; its button uses the
     * generic acknowledge label.
     */
    static void showOpenAutoInstallFailed(Activity activity) {
        WarningDialog dialog = new WarningDialog();
        dialog.title = activity.getString(R.string.title_dialogInstall_openAvoidAutoInstall);
        dialog.message = activity.getString(R.string.message_dialogInstall_openAvoidAutoInstallFiled);
        dialog.confirmText = activity.getString(R.string.button_dialog_know);
        dialog.show((Context) activity);
    }



    /**
     * Two-state label: true gives APK and false gives XPK, with no empty case.
     */
    public static String getFileTypeLabel(boolean isApk) {
        return isApk ? "APK" : "XPK";
    }
}
