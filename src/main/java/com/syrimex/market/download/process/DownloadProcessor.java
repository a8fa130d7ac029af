/*
 * Takes a finished download and drives it toward installation, reporting each failure as a toast
 * plus a download log code. tryInstall looks up the file recorded for the package and version and
 * classifies it by extension with PackageType. Incremental packages are merged with the installed
 * app's apk on a background task; then, unless the cache is an auto update, tryInstall runs again
 * on the merged result. Apk and xpk files are marked ready and either handed to InstallManager or,
 * when auto install was requested but is disabled, announced by a notification.
 * downloadProblemProcess clears broken downloads, and allocateDownloadFile picks a directory large
 * enough for the merge.
 */
package com.syrimex.market.download.process;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.syrimex.market.R;
import com.syrimex.market.download.DownloadCache;
import com.syrimex.market.download.DownloadManager2;
import com.syrimex.market.download.DownloadedRecord;
import com.syrimex.market.download.DownloadedRecordDao;
import com.syrimex.market.download.Helpers;
import com.syrimex.market.download.dialog.DownloadDialogs;
import com.syrimex.market.download.increment.IncrementUpdateManager;
import com.syrimex.market.download.increment.PatchApplier;
import com.syrimex.market.download.install.InstallDialogs;
import com.syrimex.market.download.install.InstallManager;
import com.syrimex.market.download.install.PackageInstallRequest;
import com.syrimex.market.log.StatFactory;
import com.syrimex.market.model.AppInfo;
import com.syrimex.market.notification.NotificationHelper;
import com.syrimex.market.util.Logger;
import com.syrimex.market.util.ToastUtils;
import com.syrimex.market.util.thread.SelroVanAsyncTask;

import java.io.File;

public abstract class DownloadProcessor {

    /**
     * Prefix added to log messages; it is empty here and protected so subclasses can set their
     * own.
     */
    protected String tag = "";

    protected final void tryInstall(final Context context, final DownloadCache cache, final boolean autoInstall) {
        DownloadManager2.logDownloadDebugInfo(context, "tryInstall", cache.packageName, cache.versionCode);
        // A null result means no record exists for this package and version, while a non-null file
        // may already be gone from disk. Both cases clean up through downloadProblemProcess with
        // type -1 but log different codes.
        File downloadFile = DownloadedRecordDao.getFile(context, cache.packageName, cache.versionCode);
        if (downloadFile == null) {
            ToastUtils.show(context, context.getString(R.string.toast_download_noRecodrdFile));

            downloadProblemProcess(context, -1, cache);
            DownloadManager2.sendDownloadLog(context, cache.packageName, cache.versionCode, "4301", null);
            return;
        }

        if (!downloadFile.exists()) {
            ToastUtils.show(context, context.getString(R.string.toast_download_noAPKFaild));

            int status = 0;
            PackageType type = PackageType.getPackageTypeByFileName(downloadFile.getName());
            downloadProblemProcess(context, -1, cache);

            // The status sent with 4302 comes from the file's extension: a missing foo.xpk logs
            // 200 and a missing foo.apk logs 100.
            type = PackageType.getPackageTypeByFileName(downloadFile.getName());
            if(type != null){
                status = type.getLogStatus();
            }
            DownloadManager2.sendDownloadLog(context, cache.packageName, cache.versionCode, "4302", status, null);
            return;
        }

        PackageType type = PackageType.getPackageTypeByFileName(downloadFile.getName());
        // Unknown extensions stop here without touching the cache or the record, unlike the
        // missing-file cases above.
        if (type == null || type == PackageType.UNKNOWN) {
            DownloadManager2.sendDownloadLog(context, cache.packageName, cache.versionCode, "4303", null);
            InstallDialogs.showFileTypeErrorToast(context, cache.appName, downloadFile.getName());
            return;
        }

        if (type == PackageType.INCREMENTAL_PACKAGE) {
            ApplicationInfo applicationInfo;
            try {
                // A patch can only be applied against the installed apk, whose path comes from
                // sourceDir. If the package is not installed the flow ends with code 4304.
                applicationInfo = context.getPackageManager().getApplicationInfo(cache.packageName, 0);
            } catch (PackageManager.NameNotFoundException exception) {
                Log.e("DownloadProcessor", tag + " - tryInstall - not found installed app - "
                        + cache.appName + ":" + cache.packageName);

                ToastUtils.show(context, cache.appName + context.getString(R.string.toast_download_apkUninstlled));
                DownloadManager2.sendDownloadLog(context, cache.packageName, cache.versionCode, "4304", null);
                return;
            }

            DownloadedRecord downloadedRecord = DownloadedRecordDao.findByPackageAndVersion(context,
                    cache.packageName, cache.versionCode);
            String old = applicationInfo.sourceDir;
            String increment = downloadFile.getAbsolutePath();
            AppInfo appInfo = downloadedRecord.toAppInfo();

            DownloadManager2.logDownloadDebugInfo(context, "incrementUpdateInstall", cache.packageName,
                    cache.versionCode);
            // The target directory must hold as much as the old apk and the patch together; see
            // allocateDownloadFile.
            File tempDir = allocateDownloadFile(new String[]{old, increment}, context);
            if (tempDir == null) {
                ToastUtils.show(context, context.getString(R.string.toast_download_noSpace));
                DownloadManager2.sendDownloadLog(context, cache.packageName, cache.versionCode, "4305", null);
                return;
            }

            final String packageName = cache.packageName;
            final int versionCode = cache.versionCode;
            // merge the patch with the installed apk in the background, then install the result
            new SelroVanAsyncTask() {

                @Override
                public final Object doInBackground() {
                    return applyIncrementalPatch();
                }

                @Override
                public final void onPostExecute(Object obj) {
                    String path = (String) obj;
                    super.onPostExecute(path);
                    // Success needs a non-empty path that still exists on disk.
                    if (!TextUtils.isEmpty(path) && new File(path).exists()) {
                        cache.markReady(context);
                        // Auto-update caches are not installed from here. They only trigger
                        // notifyDownloadComplete, and even that is skipped when the package is
                        // this app itself.
                        if (cache.infoType != DownloadCache.PackageInfoType.autoUpdate) {
                            // The re-entered tryInstall looks the file up again through
                            // DownloadedRecordDao.getFile rather than reusing path.
                            tryInstall(context, cache, autoInstall);
                        } else {
                            if (!packageName.equals(context.getPackageName())) {
                                DownloadManager2.getInstance(context).notifyDownloadComplete();
                            }
                        }
                    } else {
                        // On failure the patch file, its downloaded record and the cache entry are
                        // all removed before the diff error dialog is shown.
                        File file = DownloadedRecordDao.getFile(context, packageName, versionCode);
                        if (file != null && file.exists()) {
                            if (!file.delete()) {
                                Logger.debug("DownloadProcessor", tag + " - incrementUpdateInstall - onPostExecute - delete " +
                                        "file failed : " + file.getPath());
                            }
                        }

                        DownloadedRecordDao.delete2(context, cache.packageName, cache.versionCode, false);
                        DownloadCache.removeCache(context, cache.packageName, cache.versionCode);
                        DownloadDialogs.showDiffError(context, appInfo);
                        DownloadManager2.sendDownloadLog(context, packageName, versionCode, "4306", null);
                    }
                }

                @Override
                public final void onPreExecute() {
                    super.onPreExecute();
                    // Puts the cache into the checking state; onPostExecute later marks it ready
                    // on success or removes it on failure.
                    cache.markChecking(context);
                }

                private String applyIncrementalPatch() {
                    if (!TextUtils.isEmpty(packageName)) {
                        File patchFile = new File(increment);
                        String old_path;
                        // The merged apk is named after the package and version, with a counter
                        // added on collisions. For com.example at version 12 it tries
                        // com.example.12.apk, then com.example.12-1.apk, com.example.12-2.apk and
                        // so on.
                        String pre_path = tempDir.getAbsolutePath() + File.separator + packageName + "."
                                + cache.versionCode;
                        old_path = pre_path + ".apk";
                        int digit = 1;
                        while (new File(old_path).exists()) {
                            old_path = pre_path + "-" + digit + ".apk";
                            digit++;
                        }

                        try {
                            // Exceptions here are only printed, because the verification below
                            // decides success whether or not the merge threw.
                            if (patchFile.getName().toLowerCase().endsWith(".diff")) {
                                PatchApplier.applyPatchSafely(old, old_path, patchFile.getAbsolutePath());
                            } else if (patchFile.getName().toLowerCase().endsWith(".patch")) {
                                PatchApplier.applyPatch(old, old_path, patchFile.getAbsolutePath());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Only a merged apk that passes verifyInstalledApk is kept: updateFilePath
                        // gets the merged and patch paths, and the patch is deleted. Otherwise any
                        // partial output is removed and null is returned.
                        if (IncrementUpdateManager.verifyInstalledApk(new File(old_path), context, packageName)) {
                            DownloadedRecordDao.updateFilePath(context, old_path, patchFile.getAbsolutePath());
                            if (!patchFile.delete()) {
                                Logger.debug("DownloadProcessor", tag + " - incrementUpdateInstall - doInBackground - " +
                                        "delete file failed : " + patchFile.getPath());
                            }
                            return old_path;
                        }
                        File mergedFile = new File(old_path);
                        if (mergedFile.exists() && !mergedFile.delete()) {
                            Logger.debug("DownloadProcessor", tag + " - incrementUpdateInstall - doInBackground - " +
                                    "delete file failed : " + mergedFile.getPath());
                        }
                    }

                    return null;
                }
            }.execute(new Void[0]);
            return;
        }

        // From here on the file is an apk or xpk.
        cache.markReady(context);
        if (type == PackageType.APK) {
            PackageManager packageManager = context.getPackageManager();
            // Only apk files are parsed as a check. One that cannot be parsed is deleted through
            // downloadProblemProcess with type -2, while xpk files skip this step.
            PackageInfo packageInfo = packageManager.getPackageArchiveInfo(downloadFile.getAbsolutePath(), 0);
            if (packageInfo == null) {
                ToastUtils.show(context, context.getString(R.string.toast_download_apkParseFaild));
                DownloadManager2.sendDownloadLog(context, cache.packageName, cache.versionCode, "4307", null);
                downloadProblemProcess(context, -2, cache);
                return;
            }
        }

        // When the caller asked for auto install but the setting is off, the user gets a
        // completion notification and a toast instead of an install. In every other case an
        // install request is built, with keepFile set to the autoInstall flag.
        if (autoInstall && !DownloadManager2.isAutoInstallEnabled(context)) {
            NotificationHelper.getInstance(context).showDownloadCompleteNotification(DownloadedRecordDao.getRowId
                    (context, cache.packageName, cache.versionCode), cache.appName, context.getString(R.string
                    .click_to_install), cache.packageName, cache.versionCode);
            ToastUtils.show(context, cache.appName + context.getString(R.string.toast_download_downloadFinish));
        } else {
            PackageInstallRequest request = InstallManager.getInstance().createPackageInstall(cache
                    .packageName, cache.versionCode);
            request.keepFile = autoInstall;
            request.install(context);
        }
    }

    // errorType -1: downloaded file is missing, -2: downloaded apk can't be parsed and gets deleted
    private void downloadProblemProcess(Context context, int errorType, DownloadCache cache) {
        ContentResolver resolver = context.getContentResolver();
        String packageName = cache.packageName;
        int versionCode = cache.versionCode;
        // Type -1 only submits a metric event for the package and version, and type -2 only
        // deletes the downloaded file; other values do neither.
        if (errorType == -1) {
            StatFactory.createMetricEvent().withApp(packageName, versionCode).submit(context);
        } else if (errorType == -2) {
            File file = DownloadedRecordDao.getFile(context, packageName, versionCode);
            if (file != null && file.exists()) {
                if (!file.delete()) {
                    Log.e("DownloadProcessor", tag + " - downloadProblemProcess - delete file failed : " + file.getPath());
                }
            }
        }

        // The download row and cache entry are removed only when the cache has a download URI;
        // with a null URI both are left in place.
        Uri deleteUri = cache.downloadUri;
        if (deleteUri != null) {
            resolver.delete(deleteUri, null, null);
            DownloadCache.removeCache(context, packageName, versionCode);
        }
    }

    private static File allocateDownloadFile(String[] oldPath, Context context) {
        // Sums the byte sizes of the given files, skipping any that do not exist. For example, a
        // 40 MB installed apk and a 5 MB patch ask Helpers.getAvailableDir for 45 MB.
        long filesSize = 0;
        for (String filePath : oldPath) {
            File file = new File(filePath);
            if (file.exists()) {
                filesSize = filesSize + file.length();
            }
        }
        return Helpers.getAvailableDir(context, filesSize);
    }
}
