/*
 * Holder shared by the main-screen receivers and observers, which reach MainActivity through it;
 * only activity is set by the constructor, and the other public fields are assigned elsewhere.
 */
package com.syrimex.market.mainui;

import android.content.BroadcastReceiver;
import android.database.ContentObserver;

import com.syrimex.market.activity.MainActivity;

public final class MainReceivers {
    public MainActivity activity;
    public BroadcastReceiver selfUpdateReceiver;
    public BroadcastReceiver reportErrorReceiver;
    public ContentObserver userDataObserver;
    public ContentObserver contentObserver;
    public BroadcastReceiver networkChangeReceiver;

    public MainReceivers(MainActivity activity) {
        this.activity = activity;
    }
}
