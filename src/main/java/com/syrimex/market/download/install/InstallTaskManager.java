/*
 * Queues XPK and APK install tasks, each kind on its own lazily created single-thread executor. It
 * rejects a task whose groupKey matches the running task or one already queued. The two listeners
 * it gives every accepted task keep xpkTask and apkTask pointing at the task that is running now.
 * The duplicate checks and the busy branches read those two fields.
 */
package com.syrimex.market.download.install;

import android.util.Log;

import com.syrimex.market.R;
import com.syrimex.market.util.ToastUtils;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class InstallTaskManager {
    private ThreadPoolExecutor xpkExecutor;

    private ThreadPoolExecutor apkExecutor;
    /**
     * Set by xpkListener on attach. Detach clears it only when the detaching task is this same
     * instance, so a late detach from an older task cannot clear a newer one; apkTask follows the
     * same rule.
     */
    public XpkInstallTask xpkTask;
    ApkInstallTask apkTask;

    private ApkInstallListener apkListener = new ApkInstallListener() {
        @Override
        public final void onInstallStarted(ApkInstallTask apkInstallTask) {
            InstallTaskManager.this.apkTask = apkInstallTask;
        }

        @Override
        public final void onInstallFinished(ApkInstallTask apkInstallTask) {
            if (InstallTaskManager.this.apkTask == apkInstallTask) {
                InstallTaskManager.this.apkTask = null;
            }
        }
    };

    private XpkInstallListener xpkListener = new XpkInstallListener() {
        @Override
        public final void onAttached(XpkInstallTask xpkInstallTask) {
            InstallTaskManager.this.xpkTask = xpkInstallTask;
        }

        @Override
        public final void onDetached(XpkInstallTask xpkInstallTask) {
            if (InstallTaskManager.this.xpkTask == xpkInstallTask) {
                InstallTaskManager.this.xpkTask = null;
            }
        }
    };

    InstallTaskManager() {
    }

    /**
     * Returns true when the task is accepted. For example, with 'a' running and 'b' queued,
     * enqueueing 'b' returns false and nothing runs, while 'c' is queued and returns true.
     */
    public final boolean enqueueXpkTask(XpkInstallTask installTask) {
        String id = installTask.groupKey;
        boolean duplicated = false;
        if (xpkTask != null) {
            duplicated = xpkTask.groupKey.equals(id);
        }
        // With no executor yet nothing has been queued, so only the running task is checked.
        if (!duplicated && xpkExecutor != null) {
            for (Runnable runnable : xpkExecutor.getQueue()) {
                if (runnable instanceof XpkInstallTask) {
                    if (((XpkInstallTask) runnable).groupKey.equals(id)) {
                        duplicated = true;
                        break;
                    }
                } else {
                    Log.e("AppInstaller", "我擦！有一个XPK安装任务竟然不是XpkInstallTask，快来看看吧！（" + runnable.getClass().getName() + "）");
                }
            }
        }
        if (!duplicated) {
            installTask.callback = xpkListener;
            // If another XPK task is running, this one is put into its queued state before waiting
            // for the single worker. Otherwise, when retainApk is set and a cache exists, a toast
            // names the app being decompressed.
            if (xpkTask != null) {
                installTask.enqueue();
            } else if (installTask.retainApk && installTask.cacheData != null) {
                ToastUtils.showToast(installTask.context, installTask.context.getString(R.string.toast_xpkInstall_startDecompress, installTask.cacheData.appName));
            }
            getXpkExecutor().execute(installTask);
        }
        return !duplicated;
    }

    private ThreadPoolExecutor getXpkExecutor() {
        if (xpkExecutor == null) {
            // Double-checked creation; the lock is on InstallManager.class, which getApkExecutor
            // also uses.
            synchronized (InstallManager.class) {
                if (xpkExecutor == null) {
                    // One worker and up to 2000 waiting tasks; when the queue is full,
                    // DiscardOldestPolicy drops the oldest waiting task to admit the new one.
                    xpkExecutor = new ThreadPoolExecutor(1, 1, 60, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(2000), new ThreadPoolExecutor.DiscardOldestPolicy());
                }
            }
        }
        return xpkExecutor;
    }

    public final boolean enqueueApkTask(ApkInstallTask installTask) {
        String id = installTask.groupKey;
        boolean duplicated = hasApkTaskWithId(id);
        if (!duplicated) {
            installTask.listener = apkListener;
            if (apkTask != null) {
                // markWaiting is applied only when an APK install is already running.
                installTask.markWaiting();
            }
            getApkExecutor().execute(installTask);
        }
        return !duplicated;
    }

    /**
     * Returns true at the first queued task with the same groupKey; an entry that is not an
     * ApkInstallTask is logged and skipped.
     */
    private boolean hasApkTaskWithId(String taskId) {
        boolean duplicated = false;
        if (apkTask != null) {
            duplicated = apkTask.groupKey.equals(taskId);
        }
        if (!duplicated && apkExecutor != null) {
            for (Runnable runnable : apkExecutor.getQueue()) {
                if (runnable instanceof ApkInstallTask) {
                    if (((ApkInstallTask) runnable).groupKey.equals(taskId)) {
                        return true;
                    }
                } else {
                    Log.e("AppInstaller", "我擦！有一个APK安装任务竟然不是ApkInstallTask，快来看看吧！（" + runnable.getClass().getName() + "）");
                }
            }
            return duplicated;
        }
        return duplicated;
    }

    private ThreadPoolExecutor getApkExecutor() {
        if (apkExecutor == null) {
            synchronized (InstallManager.class) {
                if (apkExecutor == null) {
                    apkExecutor = new ThreadPoolExecutor(1, 1, 60, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(2000), new ThreadPoolExecutor.DiscardOldestPolicy());
                }
            }
        }
        return apkExecutor;
    }
}
