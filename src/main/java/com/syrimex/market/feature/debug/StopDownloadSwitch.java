/*
 * Toggle whose state is the static DownloadConfig.stopDownload field, read by isEnabled and
 * assigned by onChanged, with no Context or stored option involved.
 */
package com.syrimex.market.feature.debug;

import com.syrimex.market.download.DownloadConfig;

/**
 * 开关：停止下载
 */
public final class StopDownloadSwitch extends SwitchItem {
    @Override
    public boolean isEnabled() {
        return DownloadConfig.stopDownload;
    }

    @Override
    public boolean onChanged(boolean currentValue) {
        DownloadConfig.stopDownload = currentValue;
        // Always false; SwitchItem.onOptionClick ignores it.
        return false;
    }

    @Override
    public String getTitle() {
        return "停止下载";
    }

    @Override
    public CharSequence getDescription() {
        return null;
    }
}
