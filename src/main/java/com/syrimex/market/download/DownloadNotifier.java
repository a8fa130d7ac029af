/*
 * Rebuilds in-progress download notifications from the current collection of DownloadInfo. update
 * collects one DownloadStats per visible running download, keyed by its notification extras, shows
 * each through NotificationHelper and registers its id with the SystemBridge. Downloads flagged
 * autoDownloadInWifi, or in statuses 195–196, have their notification cancelled instead. The
 * first-shown time of each notification id is kept across calls.
 */
package com.syrimex.market.download;

import android.content.Context;
import android.util.SparseArray;

import com.syrimex.market.R;
import com.syrimex.market.notification.NotificationHelper;

import java.util.Collection;
import java.util.HashMap;

public final class DownloadNotifier {
    private Context context;
    private HashMap<String, DownloadStats> notifications;
    /**
     * Notification id to first-shown time; created when first needed and never cleared by update,
     * so a download keeps its original time across refreshes.
     */
    private SparseArray<Long> notificationIds;

    private SystemBridge downloadManager;

    DownloadNotifier(Context context, SystemBridge systemBridge) {
        this.context = context;
        this.downloadManager = systemBridge;
        this.notifications = new HashMap<String, DownloadStats>();
    }

    /**
     * For example, 50 of 200 bytes gives "25%"; results above 100 are capped at "100%", and a
     * total of zero or less gives an empty string.
     */
    public static String formatProgress(long totalBytes, long currentBytes) {
        String progress = "";
        if (totalBytes <= 0) {
            return progress;
        } else {
            long progressVal = 100L * currentBytes / totalBytes;
            progressVal = (progressVal >= 100) ? 100 : progressVal;
            progress = progressVal + "%";
        }
        return progress;
    }

    final void update(Collection<DownloadInfo> collection) {
        // Clearing first means only downloads in this collection are shown in this pass.
        notifications.clear();
        for (DownloadInfo info : collection) {
            if (info.autoDownloadInWifi) {
                downloadManager.cancelNotification(info.downloadId);
                continue;
            }
            // Only statuses 100–199 are handled, and visibility 2 is skipped entirely.
            if (100 <= info.status && info.status < 200 && info.visibility != 2) {
                if (info.status >= 195 && info.status <= 196) {
                    downloadManager.cancelNotification(info.downloadId);
                } else {
                    String packageName = info.notificationPackage;
                    long totalBytes = info.totalBytes;
                    long currentBytes = info.currentBytes;
                    long downloadId = info.downloadId;
                    String title = info.title;
                    if (title == null || title.length() == 0) {
                        title = context.getResources().getString(R.string.status_download_unknown_title);
                    }

                    DownloadStats downloadStats = new DownloadStats();
                    // The notification id is the download id narrowed to int, carried in
                    // notifyId.
                    downloadStats.notifyId = (int) downloadId;
                    downloadStats.packageName = packageName;
                    downloadStats.extrasKey = info.notificationExtras;
                    downloadStats.iconUrl = info.iconUrl;
                    downloadStats.accumulate(title, currentBytes, totalBytes);
                    Integer id = downloadStats.notifyId;
                    if (notificationIds == null) {
                        notificationIds = new SparseArray<Long>();
                    }

                    long addTime = 0;
                    if (notificationIds.get(id) != null) {
                        addTime = notificationIds.get(id).longValue();
                    } else {
                        addTime = System.currentTimeMillis();
                        notificationIds.put(id, addTime);
                    }
                    downloadStats.firstShownTime = addTime;
                    downloadStats.speedText = info.downloadSpeed;
                    // Downloads with the same notificationExtras share one key, so the later one
                    // replaces the earlier and only it is shown.
                    notifications.put(downloadStats.extrasKey, downloadStats);
                }
            }
        }

        Collection<DownloadStats> notiStats = notifications.values();
        for (DownloadStats stats : notiStats) {
            // A failure for one notification is printed, and the loop continues with the rest.
            try {
                NotificationHelper.getInstance(context).showAppDownloadingNotification(stats.notifyId, stats);
                downloadManager.addNotificationId(stats.notifyId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        removeFinished(collection);
    }

    private void removeFinished(Collection<DownloadInfo> collection) {
        for (DownloadInfo info : collection) {
            if (!info.autoDownloadInWifi && info.status >= 200 && info.visibility == 1) {
                notifications.remove(info.downloadId);
            }
        }
    }
}
