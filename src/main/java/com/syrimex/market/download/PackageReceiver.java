/*
 * Handles package install and removal broadcasts by running background tasks that bring the
 * market's download cache, local app records and notifications in line with the new package state.
 * For an added package it cancels the download notification and reports the install to the server.
 * It then updates or removes the cached download entry, records the app with its signature,
 * deletes a pending install file and shows a toast. For a removed package it restores the cache
 * from a downloaded XPK or marks a cached download as ready again, drops the local record, and
 * unmounts data once the package is fully gone. Both tasks finish by broadcasting
 * PACKAGE_STATUS_CHANGED.
 */
package com.syrimex.market.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;

import com.syrimex.market.AppInitializer;
import com.syrimex.market.PrefsHelper;
import com.syrimex.market.R;
import com.syrimex.market.download.install.BindManager;
import com.syrimex.market.download.install.InstallManager;
import com.syrimex.market.download.install.XpkPackageInfo;
import com.syrimex.market.feature.account.AccountManager;
import com.syrimex.market.feature.badge.BadgeCounter;
import com.syrimex.market.log.ActionLogBuilder;
import com.syrimex.market.log.StatFactory;
import com.syrimex.market.model.AppInfo;
import com.syrimex.market.model.PackageState;
import com.syrimex.market.net.RequestError;
import com.syrimex.market.net.ResponseListener;
import com.syrimex.market.net.request.RecordInstallHistoryRequest;
import com.syrimex.market.net.response.BaseResponse;
import com.syrimex.market.notification.NotificationHelper;
import com.syrimex.market.util.ApkSignatureUtil;
import com.syrimex.market.util.AutoUpdateUtil;
import com.syrimex.market.util.Logger;
import com.syrimex.market.util.PackageUtil;
import com.syrimex.market.util.StringUtils;
import com.syrimex.market.util.ToastUtils;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

import net.lingala.zip4j.exception.ZipException;

import org.xmlpull.v1.XmlPullParserException;

public final class PackageReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(final Context context, Intent intent) {
        // Only ADDED and REMOVED are acted on. The package name is the scheme-specific part of the
        // package: URI, so package:com.example.app gives com.example.app. When an app is updated,
        // Android sends REMOVED and then ADDED, so both tasks run for the same package.
        String action = intent.getAction();
        Logger.debug("PackageReceiver", "onReceive, intent.action: " + action + ", "
                + intent.getDataString());
        if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
            String packageName = intent.getData().getEncodedSchemeSpecificPart();
            new PackageAddedTask(context).execute(packageName);
        }
        if (intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)) {
            String packageName = intent.getData().getEncodedSchemeSpecificPart();
            new PackageRemovedTask(context).execute(packageName);
        }
    }

    /**
     * Does the install-side work off the main thread and needs the package name as its first
     * argument.
     */
    final class PackageAddedTask extends AsyncTask<String, Void, Void> {
        private Context context;

        PackageAddedTask(Context context) {
            this.context = context;
        }

        @Override
        protected final Void doInBackground(final String... params) {
            handlePackageAdded(params);
            return null;
        }

        private Void handlePackageAdded(String... params) {
            String packageName = params[0];
            AppInfo appInfo = PackageUtil.getInstalledAppInfo(context, packageName);
            // If the package can't be read as installed, nothing else runs, not even the status
            // broadcast or the toast.
            if (appInfo == null)
                return null;
            DownloadCache cache = DownloadCache.loadCache(context, packageName,
                    appInfo.versionCode);

            if (cache != null) {
                // The notification to cancel is the downloaded-record row id plus 10000006; for
                // example, row 3 gives 10000009.
                int notificationId = DownloadedRecordDao.getRowId(context, packageName,
                        appInfo.versionCode);
                NotificationHelper.getInstance(context).cancelNotification(
                        notificationId + 10000006);
            }

            String currentTitles = AccountManager.loadAccount(context).userName;

            // The install is reported with 1 when a cached download existed and 0 otherwise. A
            // non-null response refreshes the badge counts, and errors are ignored.
            new RecordInstallHistoryRequest(context, currentTitles, appInfo.packageName,
                    appInfo.versionCode, (cache == null ? 0 : 1), new ResponseListener() {
                @Override
                public void onSuccess(Object response) {
                    BaseResponse res = (BaseResponse) response;
                    if (res != null) {
                        Logger.debug("PackageReceiver", res.message);
                        BadgeCounter.refreshCounts(context, 44011);
                    }
                }

                @Override
                public void onError(RequestError error) {
                }
            }).commit2();

            // Installing this particular package also submits a metric event with log id 1095 and
            // the device model.
            if ("com.selrovan.googleinstaller".equals(packageName)) {
                ActionLogBuilder event = StatFactory.createMetricEvent();
                event.setLogId(1095);
                event.addParam("info", "googleInstallSuccess");
                event.addParam("msg", "安装成功");
                event.addParam("model", StringUtils.nullToEmpty(Build.MODEL));
                event.submit(context);
            }

            // The branches are checked in order. With auto-delete on, for any package except the
            // market itself, the record and cache entry are removed. An INSTALLED entry is saved
            // again. A ready, installing or succeeded download becomes INSTALLED. Any other state
            // cancels the download.
            if (cache != null) {
                if (DownloadManager2.isAutoDeleteEnabled(context)
                        && !"com.syrimex.market".equalsIgnoreCase(appInfo.packageName)) {
                    DownloadedRecordDao.delete2(context, appInfo.packageName, appInfo.versionCode,
                            true);
                    DownloadCache.removeCache(context, appInfo.packageName, appInfo.versionCode);
                } else if (cache.state == PackageState.INSTALLED) {
                    DownloadCache.saveCache(context, appInfo.packageName, appInfo.appName,
                            appInfo.versionCode, appInfo.savePath, PackageState.INSTALLED,
                            DownloadCache.PackageInfoType.installed);
                } else if (cache.state == PackageState.INSTALL_DOWNLOAD_READY
                        || cache.state == PackageState.INSTALL_DOWNLOAD_INSTALLING_REAL
                        || cache.state == PackageState.INSTALL_DOWNLOAD_SUCCESS) {
                    // A version mismatch, such as cache 12 against installed 11, leaves the entry
                    // unchanged.
                    if (appInfo.versionCode == cache.versionCode) {
                        DownloadCache.saveCache(context, appInfo.packageName, appInfo.appName,
                                appInfo.versionCode, appInfo.savePath, PackageState.INSTALLED,
                                DownloadCache.PackageInfoType.installed);
                    }
                } else {
                    DownloadManager2.getInstance(context).cancelDownload(cache.packageName,
                            cache.versionCode);
                }
            }

            // For every package except the market itself, the result of
            // AutoUpdateUtil.isAutoUpdateEnabled goes into isFree and the signature into
            // serviceStatus before LocalAppObservers records the app. A signature error stores an
            // empty string.
            if (!"com.syrimex.market".equals(packageName)) {
                appInfo.isFree = AutoUpdateUtil.isAutoUpdateEnabled(context,
                        appInfo.packageName);
                try {
                    appInfo.serviceStatus = ApkSignatureUtil.getApkSignature(context, packageName);
                } catch (Exception e) {
                    appInfo.serviceStatus = "";
                }
                LocalAppObservers.recordInstalled(context, appInfo);
            }

            // The pending install file is looked up under the key packageName:versionCode, for
            // example com.example.app:42, and deleted if it is still on disk.
            try {
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName,
                        0);
                BindManager bindManager = InstallManager.getInstance().bindManager;
                int versionCode = packageInfo.versionCode;
                String filePath;
                if (bindManager.pendingInfo == null) {
                    filePath = null;
                } else {
                    String key = packageName + ":" + versionCode;
                    filePath = bindManager.pendingInfo.get(key);
                }

                if (filePath != null) {
                    File file = new File(filePath);
                    if (file.exists()) {
                        file.delete();
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                // package no longer installed; nothing to clean up
            }
            // The success notification only appears when this preference is set and the package is
            // in AppInitializer.channelList. The package is then removed from that list, so a
            // later install won't notify again unless it is added back.
            if (PrefsHelper.getBoolean2(context, null, "install_hide_after_download_complete", false)) {
                int notificationId = (int) UUID.randomUUID().getMostSignificantBits()>>32;
                if (AppInitializer.channelList.contains(packageName)) {
                    notificationId = notificationId + packageName.length() + 0;
                    NotificationHelper.getInstance(context)
                            .showRootInstallSuccessNotification(notificationId, packageName);
                    AppInitializer.channelList.remove(packageName);
                }
            }
            // Sent for every install that passed the installed-app check, whatever the cache state
            // was.
            Intent intent = new Intent("com.syrimex.market.PACKAGE_STATUS_CHANGED");
            context.sendBroadcast(intent);
            ToastUtils
                    .show(context,
                            String.format(context.getString(R.string.auto_install_success), "\""
                                    + appInfo.appName + "\""));

            return null;
        }

    }

    /**
     * Does the removal-side work in the background. A null package name only sends the status
     * broadcast.
     */
    final class PackageRemovedTask extends AsyncTask<String, Void, Void> {
        private Context context;

        PackageRemovedTask(Context context) {
            this.context = context;
        }

        @Override
        protected final Void doInBackground(final String... params) {
            handlePackageRemoved(params);
            return null;
        }

        private Void handlePackageRemoved(String... params) {
            String pkgName = params[0];
            if (pkgName != null) {
                // If the package's downloaded record points to a parsable XPK file, the cache
                // entry is saved again as a successful download, using the file's label, version
                // code and path.
                XpkPackageInfo xpkInfo = findXpkInstall(context, pkgName);
                if (xpkInfo != null) {
                    DownloadCache.saveCache(context, pkgName, xpkInfo.label, xpkInfo.versionCode,
                            xpkInfo.savePath, PackageState.INSTALL_DOWNLOAD_SUCCESS,
                            DownloadCache.PackageInfoType.download);
                    LocalAppObservers.removeRecorded(context, pkgName);
                } else {
                    LocalAppInfo localAppDao = LocalAppDao.findLocalApp(context, pkgName);
                    if (localAppDao != null) {
                        // Otherwise the cache entry is looked up with the local record's likeCount
                        // as its version code and, if it exists, set back to
                        // INSTALL_DOWNLOAD_READY.
                        int likeCount = localAppDao.toAppItem().likeCount;
                        DownloadCache appCache = DownloadCache.loadCache(context, pkgName,
                                likeCount);
                        if (appCache != null) {
                            appCache.setState(context, PackageState.INSTALL_DOWNLOAD_READY);
                        }
                    }
                    LocalAppObservers.removeRecorded(context, pkgName);
                }

                // GET_UNINSTALLED_PACKAGES still finds packages that were removed with their data
                // kept. The data directory is unmounted only when even this lookup fails.
                try {
                    context.getPackageManager().getPackageInfo(pkgName, PackageManager.GET_UNINSTALLED_PACKAGES);
                } catch (PackageManager.NameNotFoundException e) {
                    boolean umountResult = InstallManager.getInstance().settings.unmount(context, pkgName);
                    Logger.debug("PackageReceiver", "umountDataPackageDir:" +
                            (umountResult?"success":"failed")+pkgName);
                }
            }
            Intent intent = new Intent("com.syrimex.market.PACKAGE_STATUS_CHANGED");
            context.sendBroadcast(intent);
            return null;
        }
    }

    /**
     * Returns parsed info only when the package's downloaded record points to a file ending in
     * .xpk (in any case) that parses. A missing record, another extension or a parse error gives
     * null.
     */
    public static XpkPackageInfo findXpkInstall(final Context context, final String packageName) {
        final DownloadedRecord record = DownloadedRecordDao.findByPackageName(context, packageName);
        if (record == null)
            return null;

        String filePath = record.filePath;
        if (!filePath.toLowerCase().endsWith(".xpk"))
            return null;

        XpkPackageInfo retValue = null;
        try {
            retValue = XpkPackageInfo.parse(context, new File(filePath));
        } catch (ZipException | XmlPullParserException | IOException e) {
            e.printStackTrace();
        }

        return retValue;
    }
}
