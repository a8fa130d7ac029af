package com.syrimex.market.feature.nightmode;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;

import com.syrimex.market.feature.theme.FeatureSwitch;

/**
 * Night mode questions asked at start and exit.
 */
public final class NightModeUtil {

    private NightModeUtil() {
    }

    /** Pages can switch their night resources from Lollipop on. */
    public static boolean isSupported(Context context) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static boolean isNightMode(Context context) {
        return FeatureSwitch.getFeatureFlags(context) == Configuration.UI_MODE_NIGHT_YES;
    }

    /** On exit: forgets the mode held in memory; the next start reads the stored one again. */
    public static void release(Context context) {
        FeatureSwitch.currentMode = Configuration.UI_MODE_NIGHT_NO;
    }
}
