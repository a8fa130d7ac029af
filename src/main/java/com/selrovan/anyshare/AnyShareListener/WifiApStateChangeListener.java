package com.selrovan.anyshare.AnyShareListener;

/**
 * Told of each hotspot state change (ShareWrapper.WIFI_AP_STATE_*).
 */
public interface WifiApStateChangeListener {
	void onWifiApStateChanged(int state);
}
