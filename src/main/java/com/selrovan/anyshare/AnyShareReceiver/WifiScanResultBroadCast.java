/*
 * Forwards scan results to the listener: on SCAN_RESULTS_AVAILABLE_ACTION it reads the current
 * list from WifiManager and calls onWifiScanResult.
 */
package com.selrovan.anyshare.AnyShareReceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;

import com.selrovan.anyshare.AnyShareListener.WifiBroadCastListener;

/**
 * Hands Wi-Fi scan results to the listener given at construction.
 */
public class WifiScanResultBroadCast extends BroadcastReceiver {
    private WifiBroadCastListener mListener;

    public WifiScanResultBroadCast(WifiBroadCastListener listener) {
        mListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(intent.getAction()) && mListener != null) {
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            // Passes null when the Wi-Fi service is unavailable, so the listener must accept a
            // null list.
            mListener.onWifiScanResult(wifiManager != null ? wifiManager.getScanResults() : null);
        }
    }
}
