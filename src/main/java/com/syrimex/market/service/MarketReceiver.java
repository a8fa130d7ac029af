/*
 * Handles broadcasts to this receiver. On the PUSH action it re-arms a one-shot RTC alarm that
 * fires back at this receiver, stores the scheduling time in preferences, and starts a dump
 * through DumpScheduler if the network is up. Any other action, or a PUSH with no network, kills
 * the process unless ScreenCounter reports a visible screen.
 */
package com.syrimex.market.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.syrimex.market.PrefsHelper;
import com.syrimex.market.feature.dump.DumpScheduler;
import com.syrimex.market.mainui.ScreenCounter;
import com.syrimex.market.util.NetworkUtils;

public class MarketReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, Intent intent) {
        String action = intent.getAction();
        // Stays false for other actions and for offline pushes; only an online push keeps the
        // process alive whether or not a screen is visible.
        boolean pass = false;
        if (action != null && TextUtils.equals(action, "com.syrimex.market.PUSH")) {
            long currentTime = System.currentTimeMillis();
            AlarmManager alarm = (AlarmManager) context.getSystemService("alarm");
            Intent pushIntent = new Intent("com.syrimex.market.PUSH");
            // The explicit component sends the alarm's broadcast back to this receiver, so each
            // handled push arms the next one.
            pushIntent.setClassName("com.syrimex.market", MarketReceiver.class.getName());
            // schedule the next push check in four hours
            alarm.set(AlarmManager.RTC, 14400000L + currentTime, PendingIntent.getBroadcast(context, 0, pushIntent, PendingIntent.FLAG_ONE_SHOT));
            PrefsHelper.putLong(context, null, "last_schedule_push_time", currentTime);
            if (NetworkUtils.isNetworkAvailable(context)) {
                DumpScheduler.startDumpIfAllowed(context, 14);
                pass = true;
            }
        }
        if (!pass && !ScreenCounter.isVisible()) {
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }
}
