/*
 * Handles the end of one download-provider entry, named by completedUri. It loads the record and
 * its DownloadCache, then branches on whether the download succeeded and whether the file could be
 * parsed. On a good parse it checks the package against the cache, records it and starts an
 * install. A parse failure or an error status instead shows a dialog or toast and sends a coded
 * download log. Callers set clientIp and finalUrl before run(). Every run ends with a
 * package-status broadcast and may stop DownloadService when nothing is running and no screen is
 * visible.
 */
package com.syrimex.market.download.process;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.syrimex.market.AppInitializer;
import com.syrimex.market.PrefsHelper;
import com.syrimex.market.R;
import com.syrimex.market.dialog.WarningDialog;
import com.syrimex.market.download.DownloadCache;
import com.syrimex.market.download.DownloadLogReporter;
import com.syrimex.market.download.DownloadManager2;
import com.syrimex.market.download.DownloadProviderRecord;
import com.syrimex.market.download.DownloadQuery;
import com.syrimex.market.download.DownloadService;
import com.syrimex.market.download.DownloadedRecordDao;
import com.syrimex.market.download.dialog.DownloadDialogs;
import com.syrimex.market.download.dialog.ReDownloadDialog;
import com.syrimex.market.download.increment.Md5Utils;
import com.syrimex.market.log.ActionLogBuilder;
import com.syrimex.market.log.DownloadLogEvent;
import com.syrimex.market.log.StatFactory;
import com.syrimex.market.mainui.ScreenCounter;
import com.syrimex.market.model.AppInfo;
import com.syrimex.market.util.DeviceUtil;
import com.syrimex.market.util.Logger;
import com.syrimex.market.util.NetworkUtils;
import com.syrimex.market.util.ToastUtils;
import com.syrimex.market.util.PackageUtil;
import com.syrimex.market.util.thread.ThreadPools;

import java.io.File;

public final class CompletedProcessTask extends DownloadProcessor implements Runnable {
    /**
     * Server address bytes, turned into dotted text by formatIp for the log reporter; ignored when
     * finalUrl is empty, and null gives "ip unknown".
     */
    public byte[] clientIp;
    /**
     * URL the file finally came from, reported in logs; a null or empty value is rewritten to
     * "unrecorded" during run().
     */
    public String finalUrl;

    private Context context;
    /**
     * String form of the provider row URI; null skips all record handling but not the service and
     * broadcast steps at the end of run().
     */
    private String completedUri;

    public CompletedProcessTask(Context context, String completedUri) {
        this.context = context;
        this.completedUri = completedUri;
        this.tag = "CompletedProcessTask";
    }

    @Override
    public final void run() {
        String safeServerUrl;
        // A null URI string gives a null Uri here, so the error branch below is the only guard
        // needed before querying the provider.
        Uri downloadAndInfoCompletedProcessedUri = completedUri != null ? Uri.parse(completedUri) : null;

        if (downloadAndInfoCompletedProcessedUri == null) {
            Log.e("DownloadProcessor", tag + " - downloadCompletedProcessuri is null");
        } else {
            Logger.debug("DownloadProcessor", "received " + finalUrl);
            // When no final URL was captured, the server text is forced to "unknown" even if
            // clientIp is set, so the two log values stay consistent.
            if (finalUrl == null || "".equals(finalUrl)) {
                finalUrl = "unrecorded";
                safeServerUrl = "unknown";
            }
            else {
                safeServerUrl = formatIp(clientIp);
            }

            ContentResolver resolver = context.getContentResolver();
            // A missing record skips every log, dialog and the queue restart, but the service
            // checks after this block still run.
            DownloadProviderRecord downloadTask = DownloadQuery.getTaskByUri(context, downloadAndInfoCompletedProcessedUri);
            if (downloadTask != null) {
                DownloadManager2.logDownloadDebugInfo(context, "DOWNLOAD_COMPLETED",
                        downloadTask.toAppInfo().category, downloadTask.toAppInfo().categoryId);
                // The cache entry is keyed by the record's category and categoryId, which this
                // code compares with the parsed package name and version further down.
                DownloadCache cache = DownloadCache.loadCache(context, downloadTask.toAppInfo().category,
                        downloadTask.toAppInfo().categoryId);
                // Both a success status and a cache entry are needed here. A success with no cache
                // entry falls through to the failure branch, which therefore checks cache for
                // null.
                if (DownloadProviderRecord.isSuccess(downloadTask.status) && cache != null) {
                    // The provider row is removed before parsing, so it is gone even when the
                    // parse below fails.
                    resolver.delete(downloadAndInfoCompletedProcessedUri, null, null);

                    // Parses the downloaded file into an AppInfo; a null result sends control to
                    // the parseFailed branch, which reports the file as broken or incompatible.
                    AppInfo appInfo = PackageUtil.createFileAppInfo(context, downloadTask.filePath, downloadTask
                            .toAppInfo().category, downloadTask.toAppInfo().categoryId, downloadTask.toAppInfo().editorComment, downloadTask.toAppInfo().language, downloadTask.toAppInfo().appId);
                    if (appInfo != null) {

                        String finalAndServerList = finalUrl;
                        appInfo.shortDescription = downloadTask.toAppInfo().shortDescription;
                        appInfo.tagLine = downloadTask.toAppInfo().tagLine;
                        appInfo.fromPage = downloadTask.toAppInfo().fromPage;
                        appInfo.language = downloadTask.toAppInfo().language;
                        // The record's etag is carried forward in recommendReason.
                        appInfo.recommendReason = downloadTask.etag;
                        // Drops any earlier downloaded record for this package and version, so the
                        // insert below does not leave two entries.
                        DownloadedRecordDao.delete2(context, appInfo.category, appInfo.categoryId, false);

                        // Reporting runs on the background executor so that gathering network and
                        // device details does not block this task.
                        ThreadPools.BackgroundExecutor.getExecutor().execute(new DownloadLogReporter(context, appInfo.category,
                                appInfo.sizeBytes + "", appInfo.closedLeftTime, appInfo.categoryId + "",
                                NetworkUtils.getNetworkType(context), downloadTask.downloadSpeed, downloadTask.uri,
                                DeviceUtil.getDeviceInfo(context),
                                safeServerUrl, finalAndServerList, downloadTask.downloadUrls
                        ));
                        cache.markSuccess(context);
                        // Tells the web pages' bridges (AppDownloadBridge, DownloadTaskBridge) that this package is downloaded.
                        context.sendBroadcast(new Intent("downloadsuc").putExtra("pkgName", cache.packageName));
                        // Clears the cache's link to the provider row deleted above.
                        cache.setUri(context, (Uri) null);
                        // For .apk files the parsed package name and version must equal the
                        // cache's; a mismatch removes the cache, shows the hijack dialog and logs
                        // code 4205 with value 100.
                        if (!TextUtils.isEmpty(downloadTask.filePath) && downloadTask.filePath.toLowerCase().endsWith(".apk")) {
                            cache.markReady(context);
                            if (cache.packageName.equals(appInfo.category) && cache.versionCode == appInfo
                                    .categoryId) {
                                DownloadedRecordDao.insert(context, appInfo, downloadTask.lastModified);
                                // Auto-update downloads are not installed here. They only signal
                                // completion, and not at all when the downloaded package is this
                                // app itself.
                                if (cache.infoType != DownloadCache.PackageInfoType.autoUpdate) {
                                    tryInstall(context, cache, true);
                                    DownloadManager2.getInstance(context).reportDownloadFinished(downloadTask.toAppInfo().editorComment, appInfo);
                                } else {
                                    if (!downloadTask.toAppInfo().category.equals(context
                                            .getPackageName())) {
                                        DownloadManager2.getInstance(context).notifyDownloadComplete();
                                    }
                                }
                            } else {
                                DownloadCache.removeCache(context, cache.packageName, cache.versionCode);
                                DownloadDialogs.showDownloadHijack(context, AppInfo.fromDownloadTask
                                        (downloadTask), appInfo.packageName);
                                // With downloadWrongTimes of 3 the message starts "status:2",
                                // followed by the final URL and the etag.
                                String logMsg = "status:" + (downloadTask.downloadWrongTimes - 1) + " finalUrl:" + finalAndServerList + " etag:" + downloadTask.etag;
                                DownloadManager2.sendDownloadLog(context, cache.packageName,
                                        cache.versionCode, "4205", 100, logMsg);
                            }
                        } else if (!TextUtils.isEmpty(downloadTask.filePath) && downloadTask.filePath
                                .toLowerCase().endsWith(".xpk")) {
                            cache.markReady(context);
                            if (cache.packageName.equals(appInfo.category) && cache.versionCode == appInfo
                                    .categoryId) {
                                DownloadedRecordDao.insert(context, appInfo, downloadTask.lastModified);
                                tryInstall(context, cache, true);
                                DownloadManager2.getInstance(context).reportDownloadFinished(downloadTask.toAppInfo().editorComment, appInfo);
                            } else {
                                DownloadCache.removeCache(context, cache.packageName, cache.versionCode);
                                DownloadDialogs.showDownloadHijack(context, AppInfo.fromDownloadTask
                                        (downloadTask), appInfo.packageName);
                                String logMsg = "status:" + (downloadTask.downloadWrongTimes - 1) + " finalUrl:" + finalAndServerList + " etag:" + downloadTask.etag;
                                DownloadManager2.sendDownloadLog(context, cache.packageName,
                                        cache.versionCode, "4205", 200, logMsg);
                            }
                        } else {
                            // Files with any other extension skip the identity check and go
                            // straight to record, install and report.
                            DownloadedRecordDao.insert(context, appInfo, downloadTask.lastModified);
                            tryInstall(context, cache, true);
                            DownloadManager2.getInstance(context).reportDownloadFinished(downloadTask.toAppInfo().editorComment, appInfo);
                        }
                    } else {
                        // parseFailed
                        String finalAndServerList = finalUrl;
                        // Stays "unknownFile" in the failure report unless the MD5 check below
                        // matches, in which case the record's category is reported instead.
                        String pkgName = "unknownFile";

                        // The cache is removed before choosing a message, so every parse-failure
                        // path leaves no cache entry behind.
                        DownloadCache.removeCache(context, cache.packageName, cache.versionCode);
                        if (!TextUtils.isEmpty(downloadTask.filePath) && downloadTask.filePath.toLowerCase().endsWith(".apk")) {
                            // The MD5 of the file path string is compared against the record's
                            // fromPage value to choose one of three messages.
                            String md5OfTask = Md5Utils.md5OfString(downloadTask.filePath);
                            // An empty fromPage or empty hash gives a warning and log 4201/300. A
                            // differing hash offers a re-download and logs 4201/200. A match
                            // reports the package as incompatible and logs 4201/100.
                            if (TextUtils.isEmpty(downloadTask.toAppInfo().fromPage) || TextUtils.isEmpty(md5OfTask)) {
                                WarningDialog dialog = new WarningDialog();
                                dialog.title = context.getString(R.string.title_downloadWaringDialog_md5Empty);
                                dialog.message = context.getString(R.string.message_downloadWaringDialog);
                                dialog.confirmText = context.getString(R.string.button_dialog_know);
                                dialog.show(context);
                                String logMsg = downloadTask.toAppInfo().fromPage + ";" + md5OfTask;
                                DownloadManager2.sendDownloadLog(context, cache.packageName,
                                        cache.versionCode, "4201", 300, logMsg);
                            } else if (!downloadTask.toAppInfo().fromPage.equals(md5OfTask)) {
                                AppInfo info = AppInfo.fromDownloadTask(downloadTask);
                                ReDownloadDialog dialog = new ReDownloadDialog();
                                dialog.title = context.getString(R.string.title_dialogDownload_fileBroken);
                                dialog.message = context.getString(R.string.message_dialogDownload_fileBroken, info.packageName);
                                dialog.asset = info;
                                dialog.show(context);
                                String logMsg = "status:" + (downloadTask.status + downloadTask.downloadWrongTimes - 1) + " final:" + finalAndServerList;
                                DownloadManager2.sendDownloadLog(context, cache.packageName,
                                        cache.versionCode, "4201", 200, logMsg);
                            } else {
                                pkgName = downloadTask.toAppInfo().category;
                                WarningDialog dialog = new WarningDialog();
                                dialog.title = context.getString(R.string.title_dialogDownload_Incopitable);
                                dialog.message = context.getString(R.string.message_dialogDownload_Incopitable);
                                dialog.confirmText = context.getString(R.string.button_dialog_know);
                                dialog.show(context);
                                DownloadManager2.sendDownloadLog(context, cache.packageName,
                                        cache.versionCode, "4201", 100, finalAndServerList);
                            }
                        } else if (!TextUtils.isEmpty(downloadTask.filePath) && downloadTask.filePath
                                .toLowerCase().endsWith(".xpk")) {
                            // An unparsable .xpk only gets a toast, logged as 4202 with the record
                            // status.
                            ToastUtils.show(context, context
                                    .getString(R.string.toast_downloadFailed_xpkProcessFiled));
                            DownloadManager2.sendDownloadLog(context, cache.packageName,
                                    cache.versionCode, "4202", downloadTask.status, finalAndServerList);
                        } else if (!TextUtils.isEmpty(downloadTask.filePath) && (downloadTask.filePath
                                .toLowerCase().endsWith(".diff") || downloadTask.filePath.toLowerCase()
                                .endsWith(".patch"))) {
                            // .diff and .patch files get the diff error dialog and log 4203. Any
                            // other extension logs 4204 with the file path appended to the URL
                            // text.
                            DownloadDialogs.showDiffError(context, AppInfo.fromDownloadTask
                                    (downloadTask));
                            DownloadManager2.sendDownloadLog(context, cache.packageName,
                                    cache.versionCode, "4203", downloadTask.status, finalAndServerList);
                        } else {
                            ToastUtils.show(context, context.getString(R.string.toast_downloadFailed_other));
                            DownloadManager2.sendDownloadLog(context, cache.packageName,
                                    cache.versionCode, "4204", downloadTask.status, finalAndServerList + ";" + downloadTask.filePath);
                        }
                        String filePath = downloadTask.filePath;
                        // Unlike the success report, this passes the file path and "0" in the
                        // positions where the success call passes sizeBytes and closedLeftTime.
                        ThreadPools.BackgroundExecutor.getExecutor().execute(new DownloadLogReporter(context, pkgName, downloadTask.totalBytes
                                + "", filePath, "0", NetworkUtils.getNetworkType(context), downloadTask.
                                downloadSpeed, downloadTask.uri, DeviceUtil.getDeviceInfo(context), safeServerUrl,
                                finalAndServerList, downloadTask.downloadUrls));
                        // A separate metric event 1002, "apk_parse_error", carries the package
                        // name and download URL for every parse failure.
                        ActionLogBuilder parseErrorLog = StatFactory.createMetricEvent();
                        parseErrorLog.setEventId(1002);
                        parseErrorLog.setPackageName(downloadTask.toAppInfo().category);
                        parseErrorLog.put("downloadUrl", downloadTask.uri);
                        parseErrorLog.setEventName("apk_parse_error")
                                .addExtra("apk_parse_error", "pkgName:" + downloadTask.toAppInfo().category
                                        + ";downloadUrl:" + downloadTask.uri).send(context);
                    }

                    // Sent after both the parsed and the unparsable outcomes, with URLs, byte
                    // count and elapsed time from the record.
                    DownloadLogEvent logEvent = StatFactory.createGroupEvent("download_sucess").setPackageName
                            (downloadTask.toAppInfo().category).setType(cache.infoType.name());
                    logEvent.put5("urls", downloadTask.downloadUrls);
                    logEvent.put5("totalBytes", downloadTask.totalBytes);
                    logEvent.put5("totalTime", downloadTask.downloadTime);
                    logEvent.setStartPage(downloadTask.downloadStartPage).submit(context);

                } else { // download failed
                    // Status 495 with an empty path or a zero-length file (File.length gives 0 for
                    // a missing file) goes to the re-download branch. Any other status, or 495
                    // with a non-empty file, is marked failed here.
                    if (downloadTask.status != 495 || (!TextUtils.isEmpty(downloadTask.filePath) && new File(downloadTask.filePath).length() != 0L)) {
                        if (cache != null) {
                            cache.markFailed(context);
                        }
                        // Only error statuses get a toast and a log. 498 and 499 are tested before
                        // the 493–497 range, so they never hit the generic branch; 486 also logs
                        // the package and version, while the others log none.
                        if (DownloadProviderRecord.isError(downloadTask.status)) {
                            if (downloadTask.status == 492) {
                                ToastUtils.show(context,R.string.download_file_error);
                                DownloadManager2.sendDownloadLog(context, null, 0,
                                        "4102", null);
                            } else if (downloadTask.status == 498) {
                                ToastUtils.show(context,R.string.download_space_error);
                                DownloadManager2.sendDownloadLog(context, null, 0,
                                        "4103", null);
                            } else if (downloadTask.status == 499) {
                                ToastUtils.show(context,R.string.download_device_error);
                                DownloadManager2.sendDownloadLog(context, null, 0,
                                        "4104", null);
                            } else if (downloadTask.status >= 493 && downloadTask.status <= 497) {
                                ToastUtils.show(context, R.string.download_http_error);
                                DownloadManager2.sendDownloadLog(context, null, 0,
                                        "4105", null);
                            } else if (downloadTask.status == 486){
                                ToastUtils.show(context, R.string.download_etag_not_match);
                                DownloadManager2.sendDownloadLog(context, downloadTask.toAppInfo().category,
                                        downloadTask.toAppInfo().categoryId,
                                        "4107", null);

                            } else {
                                ToastUtils.show(context, R.string.download_unknown_error);
                                DownloadManager2.sendDownloadLog(context, null, 0,
                                        "4106", null);
                            }
                        }
                    } else {
                        // The cache's own provider row is deleted here, since the success-path
                        // delete of the completed URI did not run.
                        if (cache != null) {
                            // 删除旧的下载记录
                            resolver.delete(cache.downloadUri, null, null);
                            DownloadCache.removeCache(context, cache.packageName, cache.versionCode);
                        }
                        // 重下载对话框
                        AppInfo info = AppInfo.fromDownloadTask(downloadTask);

                        ReDownloadDialog dialog = new ReDownloadDialog();
                        dialog.title = context.getString(R.string.title_dialogDownload_downloadError);
                        dialog.message = context.getString(R.string.message_dialogDownload_downloadError495);
                        dialog.asset = info;
                        dialog.show(context);

                        // Logged as 4101 with the failure count and the record's URL list.
                        DownloadManager2.sendDownloadLog(context, null,
                                0, "4101", downloadTask.downloadWrongTimes, downloadTask.downloadUrls);
                    }
                }
                // Submitted for every found record, success or failure; the type is empty when no
                // cache entry exists.
                DownloadLogEvent event = StatFactory.createGroupEvent("download_done").setPackageName
                        (downloadTask.toAppInfo().category).setType(cache != null ? cache.infoType
                        .name() : "").setStartPage(downloadTask.downloadStartPage);
                event.submit(context);
                // Each finished record lets the next queued download begin.
                DownloadManager2.getInstance(context).startQueuedDownload();
            }
        }
        // The service is stopped only when no download is running and no screen is visible.
        if ((DownloadQuery.countRunning(context) == 0) && !ScreenCounter.isVisible()) {
            context.stopService(new Intent(context, DownloadService.class));
            if (!PrefsHelper.getBoolean2(context, null, "install_hide_after_download_complete", false)) {
                context.stopService(new Intent(context, DownloadService.class));
            }
        }
        // Always broadcast, even for a null URI or a missing record, so listeners refresh package
        // state.
        context.sendBroadcast(new Intent("com.syrimex.market.PACKAGE_STATUS_CHANGED"));
        // With no visible screen and background downloading turned off, the push alarm is
        // scheduled before the service stops.
        if (!ScreenCounter.isVisible() && !PrefsHelper.getBoolean2(context, null, "checkbox_download_in_background", false)) {
            AppInitializer.schedulePushAlarm(context);
            context.stopService(new Intent(context, DownloadService.class));
        }
    }

    private static String formatIp(byte[] array) {
        if (array == null) {
            return "ip unknown";
        }
        StringBuilder stringBuilder = new StringBuilder();
        for (byte element : array) {
            stringBuilder.append(".");
            stringBuilder.append(element & 0xff);
        }
        if (stringBuilder.length() > 1) {
            stringBuilder.delete(0, 1);
        }
        return stringBuilder.toString();
    }
}
