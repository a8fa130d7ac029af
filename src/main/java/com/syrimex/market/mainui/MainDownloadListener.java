/*
 * Download listener that ignores the no-argument state callback and, for each broadcast it is
 * handed, refreshes one badge count for the shared activity without reading the intent.
 */
package com.syrimex.market.mainui;

import android.content.Intent;

import com.syrimex.market.feature.badge.BadgeCounter;

/**
 * 主界面广播回调，收到广播时刷新计数
 */
public final class MainDownloadListener implements DownloadStateRegistry.DownloadListener2 {
    private final MainReceivers receivers;

    public MainDownloadListener(MainReceivers receivers) {
        this.receivers = receivers;
    }

    @Override
    public final void onStateChanged() {
        // DownloadListener2 的无参回调，不使用
    }

    @Override
    public final void onBroadcast(Intent intent) {
        BadgeCounter.refreshCounts(receivers.activity, 44001);
    }
}
