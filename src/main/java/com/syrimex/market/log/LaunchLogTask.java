package com.syrimex.market.log;

import android.content.Context;

import com.syrimex.market.util.thread.SelroVanAsyncTask;

/**
 * Runs launch logging as a task: doInBackground builds the "launch" event, adds device info and
 * launchFrom, and submits it, returning null because nothing is passed back.
 */
public final class LaunchLogTask extends SelroVanAsyncTask {
    final Context context;
    final String launchFrom;

    public LaunchLogTask(Context context, String launchFrom) {
        this.context = context;
        this.launchFrom = launchFrom;
    }

    @Override
    public final Object doInBackground() {
        StatFactory.createFilterEvent("launch").addDeviceInfo(this.context, this.launchFrom).submit(this.context);
        return null;
    }
}
