/*
 * Toggle for the STRICT_MODE_PENALTY_LOG preference, gated on API 9 (GINGERBREAD). It passes true
 * as the last getBoolean2 argument, unlike the death-penalty switch, which passes false. Below API
 * 9 it reports off, skips writes and returns the unsupported text.
 */
package com.syrimex.market.feature.debug;

import android.content.Context;
import android.os.Build;

import com.syrimex.market.PrefsHelper;

/**
 * 开关：StrictMode 检测到泄露时输出日志
 */
public final class StrictModeLogPenaltySwitch extends SwitchItem {
    private Context context;

    public StrictModeLogPenaltySwitch(Context context) {
        this.context = context;
    }

    @Override
    public boolean isEnabled() {
        // && keeps PrefsHelper untouched below API 9.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD &&
                PrefsHelper.getBoolean2(context, null, "STRICT_MODE_PENALTY_LOG", true);
    }

    @Override
    public boolean onChanged(boolean currentValue) {
        // Same gate as isEnabled, so a click on an older device is a no-op.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            PrefsHelper.putBoolean(context, null, "STRICT_MODE_PENALTY_LOG", currentValue);
        }
        return false;
    }

    @Override
    public String getTitle() {
        return "StrictMode 检测到泄露时输出日志";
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
