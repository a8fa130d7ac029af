/*
 * Re-checks one downloaded package and version after success. If a cache entry exists it tries to
 * install it; otherwise it logs metric 3201/100 and shows a toast saying no package is in
 * downloads. It then broadcasts a package status change. With no screen visible and background
 * downloading turned off, it schedules the push alarm and stops DownloadService.
 */
package com.syrimex.market.download.process;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.syrimex.market.AppInitializer;
import com.syrimex.market.PrefsHelper;
import com.syrimex.market.download.DownloadCache;
import com.syrimex.market.download.DownloadService;
import com.syrimex.market.download.install.InstallDialogs;
import com.syrimex.market.log.StatFactory;
import com.syrimex.market.mainui.ScreenCounter;

public final class SuccessProcessTask extends DownloadProcessor implements Runnable {
    private Context context;
    private String packageName;
    private int versionCode;

    public SuccessProcessTask(Context context, String packageName, int versionCode) {
        this.context = context;
        this.packageName = packageName;
        this.versionCode = versionCode;
        this.tag = "SuccessProcessTask";
    }

    @Override
    public final void run() {
        DownloadCache local = DownloadCache.loadCache(context, packageName, versionCode);
        if (local != null) {
            // Passes false where CompletedProcessTask passes true for the same install call.
            tryInstall(context, local, false);
        } else {
            // A missing cache entry means no recorded download for this package and version, so
            // the user is told and the event is logged instead.
            StatFactory.createMetricEvent().logDownloadExceptionHttp(packageName, versionCode, "3201", 100, null).submit(context);
            Log.e("DownloadExtReceiver", "checkPackageProcess - not found download history - packageName=" +
                    packageName + ", versionCode=" + versionCode);
            InstallDialogs.showNoPackageInDownloadToast(context, null);
        }
        // Sent whether or not the cache entry was found.
        this.context.sendBroadcast(new Intent("com.syrimex.market.PACKAGE_STATUS_CHANGED"));
        if (!ScreenCounter.isVisible() && !PrefsHelper.getBoolean2(this.context, null, "checkbox_download_in_background", false)) {
            AppInitializer.schedulePushAlarm(this.context);
            this.context.stopService(new Intent(this.context, DownloadService.class));
        }
    }
}
