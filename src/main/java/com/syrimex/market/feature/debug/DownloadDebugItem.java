/*
 * Switch backed by the "isDownloadDebug" preference, read with a false default and with null
 * passed as the preference name.
 */
package com.syrimex.market.feature.debug;

import android.content.Context;

import com.syrimex.market.PrefsHelper;

/**
 * 下载调试模式
 */
public final class DownloadDebugItem extends SwitchItem {
    private Context context;

    public DownloadDebugItem(Context context) {
        this.context = context;
    }

    @Override
    public boolean isEnabled() {
        return PrefsHelper.getBoolean2(context, null, "isDownloadDebug", false);
    }

    @Override
    public boolean onChanged(boolean newState) {
        // Writes straight through PrefsHelper instead of DeveloperOptions, so no
        // applyBooleanOption side effect runs when this changes.
        PrefsHelper.putBoolean(context, null, "isDownloadDebug", newState);
        return false;
    }

    @Override
    public String getTitle() {
        return "下载调试模式";
    }

    @Override
    public CharSequence getDescription() {
        return null;
    }
}
