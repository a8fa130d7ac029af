/*
 * Watches Wi-Fi network state broadcasts and tells the listener when the device has joined a
 * network whose name carries the app's hotspot prefix. Non-Wi-Fi and non-connected events are
 * dropped, so disconnects are never reported. The DHCP info decides whether the link is reported
 * as usable.
 */
package com.selrovan.anyshare.AnyShareReceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.format.Formatter;
import android.util.Log;

import com.selrovan.anyshare.AnyShareListener.WifiBroadCastListener;
import com.selrovan.anyshare.ShareConstant;

public class WifiConnectivityStateChangedBroadCast extends BroadcastReceiver {
    private WifiBroadCastListener listener;
    /**
     * Context from construction, used to reach WifiManager instead of the one passed to onReceive.
     */
    private Context mContext;

    public WifiConnectivityStateChangedBroadCast(Context context, WifiBroadCastListener
            wifiBroadcastListener) {
        listener = wifiBroadcastListener;
        mContext = context;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
            NetworkInfo networkInfo = (NetworkInfo) intent
                    .getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            // Only Wi-Fi-type network info continues; a broadcast without the extra is ignored.
            if (networkInfo == null || ConnectivityManager.TYPE_WIFI
                    != networkInfo.getType()) {
                return;
            }
            switch (networkInfo.getState()) {
                case CONNECTED:
                    String extraInfo = networkInfo.getExtraInfo();
                    WifiManager wifiManager = (WifiManager) mContext
                            .getSystemService(Context.WIFI_SERVICE);
                    WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                    DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
                    String ssid = wifiInfo.getSSID();
                    if (ShareConstant.isAnyShareOutLog()) {
                        Log.d("AnyShare", "connected broadCast -> ssid:" + ssid + " / extraInfo:" + extraInfo +
                                "ipAddress:" + (dhcpInfo == null ? "null" : Formatter.formatIpAddress(dhcpInfo.ipAddress)));
                    }

                    // SSID and extraInfo are each checked with contains, so a match in either one
                    // is enough.
                    if ((ssid != null && ssid.contains(ShareConstant.WIFI_HOT_SPOT_SSID_PREFIX))
                            || (extraInfo != null && extraInfo.contains(ShareConstant.WIFI_HOT_SPOT_SSID_PREFIX))) {
                        // A join without DHCP info is reported as false, meaning connected but
                        // without an address yet; a non-null DhcpInfo is reported as true.
                        if (dhcpInfo == null) {
                            listener.onWifiConnectivityStateChanged(false, wifiInfo);
                        } else {
                            listener.onWifiConnectivityStateChanged(true, wifiInfo);
                        }
                    }
                    break;
                // Connecting, disconnected and other states produce no callback.
                default:
                    break;
            }
        }

    }
}
