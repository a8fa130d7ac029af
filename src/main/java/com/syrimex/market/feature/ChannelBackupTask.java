/*
 * Copies the app's channel into the external encrypted store only when that store has no channel
 * yet, so a stored channel is never overwritten; run() reads and writes the file on whichever
 * thread executes it.
 */
package com.syrimex.market.feature;

import android.content.Context;
import android.text.TextUtils;

import com.syrimex.market.AppInitializer;

public final class ChannelBackupTask implements Runnable {
    final Context context;

    public ChannelBackupTask(Context context) {
        this.context = context;
    }

    @Override
    public final void run() {
        String localChannel = SysPreferStore.loadChannel();
        if (TextUtils.isEmpty(localChannel)) {
            String channel = AppInitializer.getChannel(context);
            SysPreferStore.saveChannel(channel);
        }
    }
}
