/*
 * Toggle for the STRICT_MODE_DETECT_VM_ACTIVITY_LEAKS preference in PrefsHelper, usable only from
 * API 11 (HONEYCOMB). Below that level, isEnabled reports false whatever is stored, onChanged
 * writes nothing and getDescription returns the unsupported-version text.
 */
package com.syrimex.market.feature.debug;

import android.content.Context;
import android.os.Build;

import com.syrimex.market.PrefsHelper;

/**
 * 开关：StrictMode 检测 Activity 泄露
 */
public final class StrictModeActivityLeakSwitch extends SwitchItem {
    private Context context;

    public StrictModeActivityLeakSwitch(Context context) {
        this.context = context;
    }

    @Override
    public boolean isEnabled() {
        // The version test short-circuits, so PrefsHelper is not read below API 11; true is passed
        // as the last getBoolean2 argument.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB &&
                PrefsHelper.getBoolean2(context, null, "STRICT_MODE_DETECT_VM_ACTIVITY_LEAKS", true);
    }

    @Override
    public boolean onChanged(boolean currentValue) {
        // Same version test as isEnabled, so a click on an older device leaves the stored value
        // unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            PrefsHelper.putBoolean(context, null, "STRICT_MODE_DETECT_VM_ACTIVITY_LEAKS", currentValue);
        }
        return false;
    }

    @Override
    public String getTitle() {
        return "StrictMode 检测 Activity 泄露";
    }

    @Override
    public CharSequence getDescription() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            return null;
        } else {
            return "Android 3.0 以下不支持此功能";
        }
    }
}
