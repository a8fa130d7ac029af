/*
 * Static shortcuts over SharedPreferences: a null prefsName selects the app's default preferences,
 * and any other name a private file of that name. Each write opens its own editor and saves with
 * apply, which updates memory at once and writes to disk in the background. migrateInt moves an
 * int from the "setting" file into the default preferences. The methods at the end only forward to
 * the reads and removal above.
 */
package com.syrimex.market;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Map;

public final class PrefsHelper {

    public static SharedPreferences getPrefs(Context context, String prefsName) {
        // MODE_PRIVATE keeps a named file readable only by this app.
        return prefsName == null ? PreferenceManager.getDefaultSharedPreferences(context) : context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }

    /* ================================================================
    * String
    */
    public static void putString(Context context, String prefsName, String key, String value) {
        SharedPreferences.Editor editor = getPrefs(context, prefsName).edit();
        editor.putString(key, value);
        // apply returns before the disk write, yet a later read in this process already sees the
        // value.
        editor.apply();
    }

    public static void putStrings(Context context, Map<String, String> values) {
        // An empty map returns before any editor is opened.
        if (values.isEmpty()) {
            return;
        }
        // The map always goes to the default preferences, all entries in one apply; a null value
        // removes its key, as putString with null does in SharedPreferences.
        SharedPreferences.Editor editor = getPrefs(context, null).edit();
        for (Map.Entry<String, String> entry : values.entrySet()) {
            editor.putString(entry.getKey(), entry.getValue());
        }
        editor.apply();
    }

    public static String getString(Context context, String prefsName, String key, String defaultValue) {
        // The getters throw ClassCastException when the key holds a value of another type, as
        // SharedPreferences does.
        return getPrefs(context, prefsName).getString(key, defaultValue);
    }

    /* ================================================================
    * Int
    */
    public static void putInt(Context context, String prefsName, String key, int value) {
        SharedPreferences.Editor editor = getPrefs(context, prefsName).edit();
        editor.putInt(key, value);
        editor.apply();
    }

    public static int getInt(Context context, String prefsName, String key, int defaultValue) {
        return getPrefs(context, prefsName).getInt(key, defaultValue);
    }

    public static int migrateInt(Context context, String key, int defaultValue) {
        SharedPreferences oldPrefs = getPrefs(context, "setting");
        int value;
        // Example: "setting" holds key = 3, so 3 is written to the default preferences and removed
        // from "setting"; later calls find nothing there and read 3 from the default file.
        if (oldPrefs.contains(key)) {
            // Exist then migrate
            value = oldPrefs.getInt(key, defaultValue);
            // The new copy is written before the old key is removed.
            putInt(context, null, key, value);
            SharedPreferences.Editor editor = oldPrefs.edit();
            editor.remove(key);
            editor.apply();
        } else {
            value = getInt(context, null, key, defaultValue);
        }
        return value;
    }

    public static void putLong(Context context, String prefsName, String key, long value) {
        SharedPreferences.Editor editor = getPrefs(context, prefsName).edit();
        editor.putLong(key, value);
        editor.apply();
    }

    /* ================================================================
    * Long
    */
    public static long getLong(Context context, String prefsName, String key, long defaultValue) {
        return getPrefs(context, prefsName).getLong(key, defaultValue);
    }

    /* ================================================================
    * Boolean
    */
    public static void putBoolean(Context context, String prefsName, String key, boolean value) {
        SharedPreferences.Editor editor = getPrefs(context, prefsName).edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    public static boolean getBoolean(Context context, String prefsName, String key, boolean defaultValue) {
        return getPrefs(context, prefsName).getBoolean(key, defaultValue);
    }

    public static void removeKeys(Context context, String prefsName, String... keys) {
        SharedPreferences.Editor editor = getPrefs(context, prefsName).edit();
        // With no keys the editor applies no changes.
        for (String key : keys) {
            editor.remove(key);
        }
        editor.apply();
    }

    /* ================================================================
     * The same reads and removal under the names some callers use
     */
    public static String getString2(Context context, String prefsName, String key, String defaultValue) {
        return getString(context, prefsName, key, defaultValue);
    }

    public static String readString(Context context, String prefsName, String key, String defaultValue) {
        return getString(context, prefsName, key, defaultValue);
    }

    public static int getInt2(Context context, String prefsName, String key, int defaultValue) {
        return getInt(context, prefsName, key, defaultValue);
    }

    public static long getLong2(Context context, String prefsName, String key, long defaultValue) {
        return getLong(context, prefsName, key, defaultValue);
    }

    public static boolean getBoolean2(Context context, String prefsName, String key, boolean defaultValue) {
        return getBoolean(context, prefsName, key, defaultValue);
    }

    public static boolean readBoolean(Context context, String prefsName, String key, boolean defaultValue) {
        return getBoolean(context, prefsName, key, defaultValue);
    }

    public static void remove(Context context, String prefsName, String... keys) {
        removeKeys(context, prefsName, keys);
    }
}
