/*
 * Hands out an editor for the private "SelfUpdatePreferenceUtils" preferences that SelfUpdateCache
 * also reads; callers must commit it.
 */
package com.syrimex.market.download.selfupdate;

import android.content.Context;
import android.content.SharedPreferences;

public final class SelfUpdatePrefs {

    public static SharedPreferences.Editor editPrefs(Context context) {
        return context.getSharedPreferences("SelfUpdatePreferenceUtils", Context.MODE_PRIVATE).edit();
    }
}
