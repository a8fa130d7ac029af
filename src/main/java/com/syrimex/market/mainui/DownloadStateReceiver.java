/*
 * Forwards each received broadcast to every listener in the given DownloadStateRegistry, across
 * all keys, so each listener decides for itself what the intent means.
 */
package com.syrimex.market.mainui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public final class DownloadStateReceiver extends BroadcastReceiver {
    final DownloadStateRegistry registry;

    public DownloadStateReceiver(DownloadStateRegistry downloadStateRegistry) {
        this.registry = downloadStateRegistry;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        for (String key : this.registry.listeners.keySet()) {
            for (DownloadStateRegistry.DownloadListener2 listener : this.registry.listeners.get(key)) {
                listener.onBroadcast(intent);
            }
        }
    }
}
