/*
 * Provides the download code's system access on top of Android services. This covers the clock,
 * the active network type and roaming state, two secure-settings reads, package uid checks,
 * notification bookkeeping and starting threads. Notification ids are stored as keys in the
 * private notification_ids preferences. cancelStaleNotifications walks those keys to cancel each
 * notification and empties the store once it reaches its size limit.
 */
package com.syrimex.market.download;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.syrimex.market.notification.NotificationHelper;

import java.util.Map;

final class DownloadSystemImpl implements SystemBridge {
    private Context context;

    /**
     * Keys are decimal int strings; every value written is 0, and only key presence is used.
     */
    private SharedPreferences notificationIds;

    DownloadSystemImpl(Context context) {
        this.context = context;
        notificationIds = context.getSharedPreferences("notification_ids", Context.MODE_PRIVATE);
    }

    @Override
    public final long currentTime() {
        return System.currentTimeMillis();
    }

    /**
     * Returns a ConnectivityManager type constant such as TYPE_WIFI or TYPE_MOBILE. Returns null
     * when the manager is unavailable or there is no active network.
     */
    @Override
    public final Integer getNetworkType() {
        ConnectivityManager connectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity == null) {
            Log.w("DownloadManager", "couldn't get connectivity manager");
            return null;
        }

        NetworkInfo activeInfo = connectivity.getActiveNetworkInfo();
        if (activeInfo == null) {
            if (DownloadConfig.verboseLogging) {
                Log.v("DownloadManager", "network is not available");
            }
            return null;
        }
        return activeInfo.getType();
    }

    @Override
    public final boolean isRoaming() {
        ConnectivityManager connectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity == null) {
            Log.w("DownloadManager", "couldn't get connectivity manager");
            return false;
        }

        NetworkInfo activeInfo = connectivity.getActiveNetworkInfo();
        // Roaming is only checked on a mobile connection. Wi-Fi or no active network gives false
        // without asking TelephonyManager.
        boolean isMobile = activeInfo != null
                && activeInfo.getType() == ConnectivityManager.TYPE_MOBILE;
        TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        boolean isRoaming = isMobile && tm.isNetworkRoaming();
        if (DownloadConfig.verboseLogging && isRoaming) {
            Log.v("DownloadManager", "network is roaming");
        }
        return isRoaming;
    }

    @Override
    public final Long getSecureLong() {
        try {
            return Settings.Secure.getLong(context.getContentResolver(),
                    Integer.toString(Integer.MAX_VALUE));
        } catch (Settings.SettingNotFoundException exc) {
            return null;
        }
    }

    @Override
    public final Long getSecureLongAlt() {
        try {
            return Settings.Secure.getLong(context.getContentResolver(),
                    Integer.toString(Integer.MAX_VALUE));
        } catch (Settings.SettingNotFoundException exc) {
            return null;
        }
    }

    @Override
    public final boolean isPackageUid(int uid, String packageName) throws PackageManager.NameNotFoundException {
        int actualUid = context.getPackageManager().getApplicationInfo(packageName, 0).uid;
        return actualUid == uid;
    }

    @Override
    public final void addNotificationId(long id) {
        // The id is truncated to int, just as in cancelNotification, so both use the same 32-bit
        // value; for example 4294967297L becomes key "1". An id that is already present causes no
        // write.
        String key = String.valueOf((int) id);
        if (notificationIds.contains(key)) {
            return;
        }
        notificationIds.edit().putInt(key, 0).apply();
    }

    @Override
    public final void cancelNotification(long id) {
        NotificationHelper.getInstance(context).cancelNotification((int) id);
    }

    // Cancels every recorded notification; the record is cleared once it holds 50 ids.
    @Override
    public final void cancelStaleNotifications() {
        Map<String, ?> map = notificationIds.getAll();
        for (String key : map.keySet()) {
            try {
                cancelNotification(Long.valueOf(key));
            } catch (NumberFormatException e) {
                NotificationHelper helper = NotificationHelper.getInstance(context);
                try {
                    helper.notificationManager.cancelAll();
                } catch (Throwable e1) {
                    e1.printStackTrace();
                }
            }
        }
        // Below 50 entries the keys stay, so the same ids are cancelled again on every later call.
        if (map.size() >= 50) {
            notificationIds.edit().clear().apply();
        }
    }

    @Override
    public final void startThread(Thread thread) {
        thread.start();
    }
}
