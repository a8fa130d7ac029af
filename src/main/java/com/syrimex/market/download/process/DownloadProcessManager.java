/*
 * Lazily created, process-wide singleton that owns one Handler on the main looper and hands itself
 * to each ProcessDispatcher it creates.
 */
package com.syrimex.market.download.process;

import android.os.Handler;
import android.os.Looper;

/**
 * Hands the handling of finished downloads to the main thread.
 */
public final class DownloadProcessManager {
    private static DownloadProcessManager instance;

    private final Handler handler = new Handler(Looper.getMainLooper());

    private DownloadProcessManager() {
    }

    /**
     * Synchronized so that two threads making the first call at once cannot each build an
     * instance.
     */
    public static synchronized DownloadProcessManager getInstance() {
        if (instance == null) {
            instance = new DownloadProcessManager();
        }
        return instance;
    }

    public final Handler getHandler() {
        return handler;
    }

    public final ProcessDispatcher createProcess(String packageName, int versionCode) {
        return new ProcessDispatcher(this, packageName, versionCode);
    }
}
