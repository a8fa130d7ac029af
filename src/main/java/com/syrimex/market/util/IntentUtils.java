package com.syrimex.market.util;

import android.app.Activity;
import android.content.Intent;

/**
 * Starts intents from an activity without crashing when nothing handles them.
 */
public final class IntentUtils {

    /**
     * Starts the intent; false when nothing handles it.
     */
    public static boolean safeStartActivity(Activity activity, Intent intent) {
        return MediaScanner.startActivitySafely(activity, intent);
    }
}
