package com.selrovan.anyshare.AnyShareListener;

/**
 * Told whether the sending hotspot opened, and its SSID.
 */
public interface WifiApStateListener {
	void wifiApOpen(boolean opened, String ssid);
}
