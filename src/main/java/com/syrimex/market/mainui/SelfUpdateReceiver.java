/*
 * Drives the app's own update through the system DownloadManager in two steps that share the
 * preference self_update_download_id. The upgrade action enqueues the given URL as a Wi-Fi-only
 * download into the public Downloads directory and stores its id. A download-complete broadcast
 * carrying that same id triggers a lookup of the downloaded file. The file is checked for this
 * app's package name and signatures and, if it matches, offered for install. The stored id is then
 * reset to -1 whether or not install was offered.
 */
package com.syrimex.market.mainui;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import com.syrimex.market.PrefsHelper;
import com.syrimex.market.R;
import com.syrimex.market.dialog.SelfUpdateActivityDialog;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

/**
 * 自更新接收器，处理自更新下载完成和开始下载
 */
public final class SelfUpdateReceiver extends BroadcastReceiver {
    private final MainReceivers receivers;

    public SelfUpdateReceiver(MainReceivers receivers) {
        this.receivers = receivers;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
            // 服务端更新下载完成
            long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            // -1 marks no pending self-update; it is the default when the preference is missing
            // and the value written after completion.
            long selfUpdateDownloadId = PrefsHelper.getLong2(context, null,
                    "self_update_download_id", -1L);
            // Completion broadcasts arrive for every DownloadManager download, so only the stored
            // id is acted on; for example, stored 42 and received 43 leaves the preference
            // untouched.
            if (downloadId != -1 && selfUpdateDownloadId != -1 && downloadId == selfUpdateDownloadId) {
                Intent installIntent = new Intent(Intent.ACTION_VIEW);
                DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                File apkFile = null;
                //noinspection ConstantConditions
                if (selfUpdateDownloadId != -1) {
                    DownloadManager.Query query = new DownloadManager.Query();
                    query.setFilterById(selfUpdateDownloadId);
                    // Filtering by STATUS_SUCCESSFUL makes a failed or unfinished download give an
                    // empty cursor, which leaves apkFile null.
                    query.setFilterByStatus(DownloadManager.STATUS_SUCCESSFUL);
                    Cursor c = manager.query(query);
                    if (c != null) {
                        if (c.moveToFirst()) {
                            // The local URI is parsed and only its path is kept, giving the File
                            // used for both the signature check and the install intent.
                            String downloadFilename = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                            if (!TextUtils.isEmpty(downloadFilename)) {
                                apkFile = new File(Uri.parse(downloadFilename).getPath());
                            }
                        }
                        // The cursor is closed whether or not a row was found.
                        c.close();
                    }
                }
                // 下载失败时没有可安装的文件
                if (apkFile != null && hasOwnSignature(context, apkFile)) {
                    installIntent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
                    // The receiver's context is not an activity, so starting an activity from it
                    // needs FLAG_ACTIVITY_NEW_TASK.
                    installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(installIntent);
                }
                // Reset even when the check failed, so a repeated completion broadcast for the
                // same id is then ignored.
                PrefsHelper.putLong(context, null, "self_update_download_id", -1L);
            }
        } else if (intent.getAction().equals(SelfUpdateActivityDialog.downloadUpgradeAction)) {
            // 开始下载服务端更新
            String downloadUrl = intent.getStringExtra(SelfUpdateActivityDialog.upgradeUrlExtraKey);
            DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            Uri uri = Uri.parse(downloadUrl);
            DownloadManager.Request request = new DownloadManager.Request(uri);
            // Every update download uses the same fixed file name in the public Downloads
            // directory.
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS,
                    "yingyongshangdian.apk");
            request.setTitle(context.getString(R.string.app_name));
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
            // With Wi-Fi as the only allowed network, DownloadManager holds the download on mobile
            // data until Wi-Fi is available.
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
            request.setMimeType("application/example.download.file");
            // The new id overwrites any earlier stored id, so only the latest enqueued update can
            // trigger install.
            long id = manager.enqueue(request);
            PrefsHelper.putLong(context, null,
                    "self_update_download_id", id);
        }
    }

    /**
     * True only when the archive parses, has at least one signature, declares this app's package
     * name and has the same signature set as the installed app; a package with the right name but
     * another signer returns false.
     */
    private static boolean hasOwnSignature(Context context, File apkFile) {
        PackageManager pm = context.getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(apkFile.getPath(), PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || archive.signatures.length == 0
                || !context.getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            // Sets are compared, so signature order and duplicate entries do not affect the
            // result.
            return installed.signatures != null
                    && new HashSet<>(Arrays.asList(installed.signatures))
                    .equals(new HashSet<>(Arrays.asList(archive.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            // If the installed package cannot be looked up, the result is a mismatch.
            return false;
        }
    }
}
