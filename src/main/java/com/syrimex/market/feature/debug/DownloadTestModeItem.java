/*
 * Switch that reads and writes the static DownloadConfig.testMode flag directly, with nothing
 * stored in preferences here, so the value lives only in that field.
 */
package com.syrimex.market.feature.debug;

import com.syrimex.market.download.DownloadConfig;

/**
 * 下载测试模式
 */
public final class DownloadTestModeItem extends SwitchItem {
    @Override
    public boolean isEnabled() {
        return DownloadConfig.testMode;
    }

    @Override
    public boolean onChanged(boolean newState) {
        DownloadConfig.testMode = newState;
        return false;
    }

    @Override
    public String getTitle() {
        return "下载测试模式";
    }

    @Override
    public CharSequence getDescription() {
        return null;
    }
}
