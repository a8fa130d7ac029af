package com.selrovan.anyshare.AnyShareListener;

import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;

import java.util.List;

/**
 * Told of Wi-Fi broadcasts: connectivity, Wi-Fi state, scan results.
 */
public interface WifiBroadCastListener {
	boolean onWifiConnectivityStateChanged(boolean isConnected, WifiInfo connectionInfo);

	void onWifiStateChanged();

	void onWifiScanResult(List<ScanResult> scanResults);
}
