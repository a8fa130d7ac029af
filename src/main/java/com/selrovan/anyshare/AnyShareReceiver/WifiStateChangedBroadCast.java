/*
 * Filters Wi-Fi state broadcasts: only a change to WIFI_STATE_ENABLED calls onWifiStateChanged;
 * disabling, enabling in progress and unknown states are ignored.
 */
package com.selrovan.anyshare.AnyShareReceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;

import com.selrovan.anyshare.AnyShareListener.WifiBroadCastListener;

/**
 * Tells the listener given at construction when Wi-Fi has been switched on.
 */
public class WifiStateChangedBroadCast extends BroadcastReceiver {
    private WifiBroadCastListener mListener;

    public WifiStateChangedBroadCast(WifiBroadCastListener listener) {
        mListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing EXTRA_WIFI_STATE defaults to WIFI_STATE_UNKNOWN, which never equals ENABLED,
        // so such intents are dropped.
        if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction()) && mListener != null
                && intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN) == WifiManager.WIFI_STATE_ENABLED) {
            mListener.onWifiStateChanged();
        }
    }
}
