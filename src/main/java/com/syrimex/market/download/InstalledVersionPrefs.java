/*
 * Keeps, per package name, the installed version code in a private SharedPreferences file. The
 * value is stored as a string and read back as an int, with -1 meaning absent or unreadable.
 */
package com.syrimex.market.download;

import android.content.Context;
import android.content.SharedPreferences;

public final class InstalledVersionPrefs {

    private static final String PREFS_NAME = "installed_app_infos";

    public static void saveInstalledVersion(Context context, String packageName, int versionCode) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(packageName, String.valueOf(versionCode));
        // apply updates the in-memory preferences at once and writes to disk in the background.
        editor.apply();
    }

    public static void removeInstalledVersion(Context context, String packageName) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(packageName).apply();
    }

    public static int getInstalledVersion(Context context, String packageName) {
        try {
            SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            // A missing key yields the default "-1", so an unknown package gives -1; a stored -1
            // looks the same.
            return Integer.valueOf(prefs.getString(packageName, "-1"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }
}
