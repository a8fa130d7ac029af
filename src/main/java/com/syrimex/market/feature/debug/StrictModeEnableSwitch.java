/*
 * Toggle for the KEY_STRICT_MODE_ENABLE preference, gated on API 9 (GINGERBREAD). Its getBoolean2
 * call passes false as the last argument. Its description on supported levels says StrictMode is
 * turned on automatically in Debug mode, and it shows the unsupported text on older ones.
 */
package com.syrimex.market.feature.debug;

import android.content.Context;
import android.os.Build;

import com.syrimex.market.PrefsHelper;

/**
 * 开关：开启 StrictMode，Debug 模式下自动开启
 */
public final class StrictModeEnableSwitch extends SwitchItem {
    private Context context;

    public StrictModeEnableSwitch(Context context) {
        this.context = context;
    }

    @Override
    public boolean isEnabled() {
        // False below API 9 regardless of the stored value, since && skips the preference read.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD &&
                PrefsHelper.getBoolean2(context, null, "KEY_STRICT_MODE_ENABLE", false);
    }

    @Override
    public boolean onChanged(boolean currentValue) {
        // Same condition as isEnabled, so nothing is written where the switch cannot show as on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            PrefsHelper.putBoolean(context, null, "KEY_STRICT_MODE_ENABLE", currentValue);
        }
        return false;
    }

    @Override
    public String getTitle() {
        return "开启 StrictMode";
    }

    @Override
    public CharSequence getDescription() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            return "Debug 模式下自动开启";
        } else {
            return "Android 2.3 以下不支持此功能";
        }
    }
}
