/*
 * Toggle for the STRICT_MODE_PENALTY_DEATH preference, gated on API 9 (GINGERBREAD). It reads and
 * writes through PrefsHelper only at or above that level. Unlike the detection switches, it passes
 * false rather than true as the last getBoolean2 argument.
 */
package com.syrimex.market.feature.debug;

import android.content.Context;
import android.os.Build;

import com.syrimex.market.PrefsHelper;

/**
 * 开关：StrictMode 检测到泄露时崩溃
 */
public final class StrictModeDeathPenaltySwitch extends SwitchItem {
    private Context context;

    public StrictModeDeathPenaltySwitch(Context context) {
        this.context = context;
    }

    @Override
    public boolean isEnabled() {
        // Below API 9 the result is false and PrefsHelper is never consulted.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD &&
                PrefsHelper.getBoolean2(context, null, "STRICT_MODE_PENALTY_DEATH", false);
    }

    @Override
    public boolean onChanged(boolean currentValue) {
        // Matches the isEnabled gate; on older devices a click changes nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            PrefsHelper.putBoolean(context, null, "STRICT_MODE_PENALTY_DEATH", currentValue);
        }
        return false;
    }

    @Override
    public String getTitle() {
        return "StrictMode 检测到泄露时崩溃";
    }

    @Override
    public CharSequence getDescription() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            return null;
        } else {
            return "Android 2.3 以下不支持此功能";
        }
    }
}
