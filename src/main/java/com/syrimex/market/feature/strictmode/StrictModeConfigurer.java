/*
 * Builds and applies a StrictMode VM policy from boolean preferences, but only when
 * KEY_STRICT_MODE_ENABLE is true, which defaults to false. Each detector is added when its
 * preference allows it and the device's API level supports it, and the builder is created only
 * when the first detector is added. If no detector is added, no policy is set and the current one
 * stays. Log penalty defaults to on and death penalty to off.
 */
package com.syrimex.market.feature.strictmode;

import android.content.Context;
import android.os.Build;
import android.os.StrictMode;

import com.syrimex.market.PrefsHelper;

public final class StrictModeConfigurer {

    public static void applyStrictMode(Context context) {
        // StrictMode first appeared in API 9, so older devices return before touching it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
            return;
        }

        if (!PrefsHelper.getBoolean2(context, null, "KEY_STRICT_MODE_ENABLE", false)) {
            return;
        }

        // Stays null until a detector is chosen; that null later decides whether any policy is set
        // at all.
        StrictMode.VmPolicy.Builder builder = null;
        if (PrefsHelper.getBoolean2(context, null, "STRICT_MODE_DETECT_VM_CURSOR_LEAKS", true)) {
            builder = new StrictMode.VmPolicy.Builder();
            builder.detectLeakedSqlLiteObjects();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && PrefsHelper.getBoolean2(context, null, "STRICT_MODE_DETECT_VM_ACTIVITY_LEAKS", true)) {
            if (builder == null) builder = new StrictMode.VmPolicy.Builder();
            builder.detectActivityLeaks();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && PrefsHelper.getBoolean2(context, null, "STRICT_MODE_DETECT_VM_CLOSABLE_LEAKS", true)) {
            if (builder == null) builder = new StrictMode.VmPolicy.Builder();
            builder.detectLeakedClosableObjects();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && PrefsHelper.getBoolean2(context, null, "STRICT_MODE_DETECT_VM_REGISTRATION_LEAKS", true)) {
            if (builder == null) builder = new StrictMode.VmPolicy.Builder();
            builder.detectLeakedRegistrationObjects();
        }
        // File URI exposure is the only detector that is off unless its preference is set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && PrefsHelper.getBoolean2(context, null, "STRICT_MODE_DETECT_VM_FILE_URI_EXPOSURE", false)) {
            if (builder == null) builder = new StrictMode.VmPolicy.Builder();
            builder.detectFileUriExposure();
        }

        // Penalties are applied only when at least one detector was added.
        if (builder != null) {
            if (PrefsHelper.getBoolean2(context, null, "STRICT_MODE_PENALTY_LOG", true)) {
                builder.penaltyLog();
            }
            if (PrefsHelper.getBoolean2(context, null, "STRICT_MODE_PENALTY_DEATH", false)) {
                builder.penaltyDeath();
            }
            StrictMode.setVmPolicy(builder.build());
        }
    }
}
