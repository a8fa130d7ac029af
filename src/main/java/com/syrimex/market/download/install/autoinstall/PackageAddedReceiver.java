package com.syrimex.market.download.install.autoinstall;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.syrimex.market.download.install.InstallManager;

/**
 * Registered by BindManager while an install runs: when the system reports the package added,
 * the binding for it ends.
 */
public final class PackageAddedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction()) || intent.getData() == null) {
            return;
        }
        String packageName = intent.getData().getSchemeSpecificPart();
        InstallManager.getInstance().bindManager.unbind(packageName);
    }
}
