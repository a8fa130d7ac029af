/*
 * Registers and unregisters content observers on the installed-apps table, printing and swallowing
 * any exception. It keeps that table and InstalledVersionPrefs in step: an insert or delete is
 * mirrored in the preferences only when it took effect. isRecorded consults the preferences alone.
 */
package com.syrimex.market.download;

import android.content.Context;
import android.database.ContentObserver;

import com.syrimex.market.model.AppInfo;

public final class LocalAppObservers {

    public static void registerSafely(Context context, ContentObserver observer) {
        try {
            LocalAppInfo.registerObserver(context, observer);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void unregisterSafely(Context context, ContentObserver observer) {
        try {
            context.getContentResolver().unregisterContentObserver(observer);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The preference is written only after the insert returned a URI, storing versionCode under
     * packageName.
     */
    public static synchronized void recordInstalled(Context context, AppInfo app) {
        if (LocalAppDao.insertLocalApp(context, app) != null) {
            InstalledVersionPrefs.saveInstalledVersion(context, app.packageName, app.versionCode);
        }
    }

    public static void removeRecorded(Context context, String packageName) {
        // The preference is removed only when at least one row was deleted; a return of 0,
        // including deleteLocalApp's failure cases, leaves it in place.
        if (LocalAppDao.deleteLocalApp(context, packageName) > 0)
            InstalledVersionPrefs.removeInstalledVersion(context, packageName);
    }

    public static boolean isRecorded(Context context, String packageName) {
        // Uses only the preference: a table row without a stored version reads as not recorded.
        return InstalledVersionPrefs.getInstalledVersion(context, packageName) != -1;
    }
}
