/*
 * Drives a once-per-second notification showing how far an XPK task's decompression has got. Each
 * run posted on the main looper either cancels the notification or refreshes it. It cancels when
 * the task is finished, waiting or fully copied. Either way it then records the bytes copied since
 * the previous tick, broadcasts a package-status change and reposts itself. cancel() stops the
 * loop by setting the flag and removing pending callbacks.
 */
package com.syrimex.market.download.install;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.syrimex.market.R;
import com.syrimex.market.notification.NotificationHelper;

import java.util.List;

/**
 * XPK 安装进度通知更新
 */
@SuppressLint("UseSparseArrays")
public final class InstallProgressUpdater implements Runnable {
    /**
     * Counter shared by all instances; each instance takes the next value, so the first one gets
     * 12346.
     */
    private static int nextNotificationId = 12345;
    Handler handler;

    private Context context;
    private boolean cancelled;
    private XpkInstallTask task;
    private int notificationId;
    private long lastBytes;

    public InstallProgressUpdater(Context context, XpkInstallTask task) {
        this.context = context;
        this.task = task;
        this.handler = new Handler(Looper.getMainLooper());
        // Wraps back before the increment, so the id never overflows past Integer.MAX_VALUE.
        if (nextNotificationId == Integer.MAX_VALUE) {
            nextNotificationId = 12345;
        }
        this.notificationId = ++nextNotificationId;
    }

    public final void cancel() {
        if (!cancelled) {
            cancelled = true;
            if (handler != null) {
                handler.removeCallbacks(this);
            }

            NotificationHelper.getInstance(context).cancelNotification(notificationId);
        }
    }

    @Override
    public final void run() {
        if (!cancelled) {
            if (task.status == XpkInstallTask.Status.FINISHED || task.status == XpkInstallTask.Status.WAITING || task.copiedBytes == task.totalBytes) {
                cancel();
            } else {
                String title = task.appLabel;
                if (title == null) {
                    title = context.getResources().getString(R.string.status_download_unknown_title);
                }

                NotificationHelper.getInstance(context).showXpkDecompressingNotification(notificationId, title, task.totalBytes, task.copiedBytes, task.status);
            }

            // Bytes copied during the last tick, about one second; for example 5,000,000 then
            // 7,000,000 gives 2,000,000.
            task.spareSpace = task.copiedBytes - lastBytes;
            lastBytes = task.copiedBytes;
            task.context.sendBroadcast(new Intent("com.syrimex.market.PACKAGE_STATUS_CHANGED"));
            List<XpkInstallListener> listeners = InstallManager.getInstance().downloadSession.getXpkListeners(task.groupKey);
            if (listeners != null && !listeners.isEmpty()) {
                for (XpkInstallListener listener : listeners) {
                }
            }

            handler.postDelayed(this, 1000);
        }
    }

    public static String formatProgress(long total, long current) {
        // With no total there is no percentage, and over-reported progress is clamped. Total 200
        // with current 50 gives 25%, and current 250 gives 100%.
        if (total <= 0) {
            return "";
        }
        if (current > total) {
            current = total;
        }

        return (current * 100 / total) + "%";
    }
}
