/*
 * Acts on a connectivity broadcast when Wi-Fi is connected: it records the network status as wifi,
 * restarts queued downloads and starts DownloadService. Two task lists are restarted. Wi-Fi
 * auto-download tasks restart only when the download manager is already initialized and
 * ScreenCounter reports visible. Wi-Fi subscribed tasks restart on every such broadcast. Any other
 * action, or a connection that is not Wi-Fi, does nothing.
 */
package com.syrimex.market.mainui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.syrimex.market.download.DownloadManager2;
import com.syrimex.market.download.DownloadProviderRecord;
import com.syrimex.market.download.DownloadQuery;
import com.syrimex.market.download.DownloadService;
import com.syrimex.market.receiver.NetWorkChangeReceiver;
import com.syrimex.market.util.NetworkUtils;

import java.util.List;

/**
 * 网络状态变更接收器，WiFi 连接后重新开始下载任务
 */
public final class NetworkReceiver extends BroadcastReceiver {
    private final MainReceivers receivers;

    public NetworkReceiver(MainReceivers receivers) {
        this.receivers = receivers;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            if (NetworkUtils.isWifiConnected(context)) {
                NetWorkChangeReceiver.setNetworkStatus(context, "wifi");
                // Both conditions must hold; otherwise auto-download tasks wait for a later Wi-Fi
                // broadcast, while the subscribed tasks below still restart.
                if (DownloadManager2.sInitialized && ScreenCounter.isVisible()) {
                    DownloadManager2 manager = DownloadManager2.getInstance(context);
                    List<DownloadProviderRecord> records = DownloadQuery.getAutoDownloadWifiTasks(manager.context);
                    if (records != null) {
                        for (DownloadProviderRecord record : records) {
                            manager.restartDownload(record.toAppInfo().category, record.toAppInfo().categoryId);
                        }
                    }
                }
                // The manager is fetched again because this part runs even when the block above
                // was skipped.
                DownloadManager2 manager2 = DownloadManager2.getInstance(context);
                List<DownloadProviderRecord> subscribedRecords = DownloadQuery.getWifiSubscribedTasks(manager2.context);
                if (subscribedRecords != null) {
                    for (DownloadProviderRecord record : subscribedRecords) {
                        manager2.restartDownload(record.toAppInfo().category, record.toAppInfo().categoryId);
                    }
                }
                try {
                    // A SecurityException from startService is swallowed so the receiver does not
                    // crash; the restarts above have already been issued by then.
                    context.startService(new Intent(context, DownloadService.class));
                } catch (SecurityException ex) {
                    // ignore
                }
            }
        }
    }
}
