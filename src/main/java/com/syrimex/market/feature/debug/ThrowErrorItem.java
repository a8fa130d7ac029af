/*
 * Switch that reads and writes the static DownloadConfig.throwError flag directly, without storing
 * it in preferences here.
 */
package com.syrimex.market.feature.debug;

import com.syrimex.market.download.DownloadConfig;

/**
 * 抛495错误
 */
public final class ThrowErrorItem extends SwitchItem {
    @Override
    public boolean isEnabled() {
        return DownloadConfig.throwError;
    }

    @Override
    public boolean onChanged(boolean newState) {
        DownloadConfig.throwError = newState;
        return false;
    }

    @Override
    public String getTitle() {
        return "抛495错误";
    }

    @Override
    public CharSequence getDescription() {
        return null;
    }
}
