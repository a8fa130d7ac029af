/*
 * Passes each Wi-Fi hotspot (AP) state change broadcast to the listener given at construction,
 * with optional debug logging.
 */
package com.selrovan.anyshare.AnyShareReceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.selrovan.anyshare.AnyShareListener.WifiApStateChangeListener;
import com.selrovan.anyshare.ShareConstant;
import com.selrovan.anyshare.ShareWrapper;

public class WifiApStateChangedBroadCast extends BroadcastReceiver {
    private WifiApStateChangeListener mOnApStateChangeListener;

    public WifiApStateChangedBroadCast(WifiApStateChangeListener wifiApStateChangeListener) {
        mOnApStateChangeListener = wifiApStateChangeListener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Other actions and a null listener are ignored. A missing state extra is reported as
        // WIFI_AP_STATE_FAILED.
        if (ShareWrapper.WIFI_AP_STATE_CHANGED_ACTION.equals(action) && mOnApStateChangeListener != null) {
            int state = intent.getIntExtra(ShareWrapper.EXTRA_WIFI_AP_STATE, ShareWrapper.WIFI_AP_STATE_FAILED);
            if (ShareConstant.isAnyShareOutLog()) {
                Log.d("AnyShare", "ap state changed broadCast -> state:" + state);
            }
            mOnApStateChangeListener.onWifiApStateChanged(state);
        }

    }
}
