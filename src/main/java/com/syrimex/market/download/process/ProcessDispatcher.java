/*
 * Starts a SuccessProcessTask for one package and version. It runs at once when already on the
 * main thread and is otherwise posted to the process manager's handler.
 */
package com.syrimex.market.download.process;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

public final class ProcessDispatcher {
    private DownloadProcessManager processor;
    private String packageName;
    private int versionCode;
    
    public ProcessDispatcher(DownloadProcessManager processManager, String packageName, int versionCode) {
        this.processor = processManager;
        this.packageName = packageName;
        this.versionCode = versionCode;
    }

    public final void start(Context context) {
        // An Activity is swapped for its base context, so the task does not hold the Activity
        // itself.
        Context baseCtx = context instanceof Activity ? ((Activity) context).getBaseContext() : context;
        SuccessProcessTask task = new SuccessProcessTask(baseCtx, packageName, versionCode);
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            processor.getHandler().post(task);
        }
    }
}
