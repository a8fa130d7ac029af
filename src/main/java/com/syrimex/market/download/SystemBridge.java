/*
 * Groups the device services the download code uses behind one interface: the clock, network and
 * roaming state, secure settings, package uid checks, notifications and thread start.
 * DownloadSystemImpl provides them from Android.
 */
package com.syrimex.market.download;

import android.content.pm.PackageManager;

interface SystemBridge {

    long currentTime();

    Integer getNetworkType();

    boolean isRoaming();

    Long getSecureLong();

    Long getSecureLongAlt();

    boolean isPackageUid(int uid, String packageName) throws PackageManager.NameNotFoundException;

    void addNotificationId(long id);

    void cancelNotification(long id);

    void cancelStaleNotifications();

    void startThread(Thread thread);

}
