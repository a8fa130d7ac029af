/*
 * Reacts to connectivity broadcasts by storing the last connection type under network_status and
 * adjusting downloads when it changes. On Wi-Fi it asks the dump scheduler to start with trigger
 * code 11 and records "wifi". On mobile data it first compares with the stored value, so a
 * Wi-Fi-to-mobile switch with running downloads pauses them all and warns the user, then it
 * records "mobile".
 */
package com.syrimex.market.receiver;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.syrimex.market.PrefsHelper;
import com.syrimex.market.R;
import com.syrimex.market.download.DownloadManager2;
import com.syrimex.market.download.DownloadQuery;
import com.syrimex.market.feature.dump.DumpScheduler;
import com.syrimex.market.mainui.ScreenCounter;
import com.syrimex.market.notification.NotificationHelper;
import com.syrimex.market.util.NetworkUtils;
import com.syrimex.market.util.ToastUtils;

public class NetWorkChangeReceiver extends BroadcastReceiver {
    public static void setNetworkStatus(Context context, String status) {
        PrefsHelper.putString(context, null, "network_status", status);
    }

    @SuppressLint("UnsafeProtectedBroadcastReceiver")
    @Override
    public void onReceive(Context context, Intent intent) {
        if (NetworkUtils.isWifiConnected(context)) {
            DumpScheduler.startDumpIfAllowed(context, 11);
            setNetworkStatus(context, "wifi");
        }

        if (NetworkUtils.isMobileConnected(context)) {
            // The stored value must be read before it is overwritten below, or the switch could
            // not be detected; the empty default means no warning on the first broadcast.
            String status = PrefsHelper.getString2(context, null, "network_status", "");
            if (status != null && status.equals("wifi")) {
                if (DownloadQuery.countRunning(context) != 0) {
                    DownloadManager2.getInstance(context).pauseAllDownloads();
                    NotificationHelper.getInstance(context).showMobileNetworkNotification();
                    ToastUtils.showToast(context, R.string.download_network_change_warning_toast);
                }
            }
            setNetworkStatus(context, "mobile");

            // Runs on every mobile-data broadcast, switch or not, while ScreenCounter.isVisible()
            // reports true.
            if (ScreenCounter.isVisible()) {
                DownloadManager2.getInstance(context).pauseActiveDownloads();
            }
        }
    }
}
