/*
 * Hands out one random identifier per installation, cached in a static field and stored in the
 * default shared preferences under "uuid". getGuid, getDeviceId and getDeviceInfo all return that
 * same value through getUuid.
 */
package com.syrimex.market.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.UUID;

public final class DeviceUtil {

    /**
     * Once set, later calls return it without reading preferences.
     */
    private static String uuid;

    public static String getUuid(Context context) {
        if (uuid != null) {
            return uuid;
        }
        uuid = PreferenceManager.getDefaultSharedPreferences(context)
                .getString("uuid", null);
        if (uuid != null) {
            return uuid;
        }
        final UUID id = UUID.randomUUID();
        SharedPreferences.Editor editor =
                PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString("uuid", id.toString());
        // apply writes in the background, so the static field is set too and serves later calls at
        // once.
        editor.apply();
        uuid = id.toString();
        return uuid;
    }

    /**
     * The id of this installation, the same as getUuid.
     */
    public static String getGuid(Context context) {
        return getUuid(context);
    }

    public static String getDeviceId(Context context) {
        return getUuid(context);
    }

    public static String getDeviceInfo(Context context) {
        return getUuid(context);
    }
}
