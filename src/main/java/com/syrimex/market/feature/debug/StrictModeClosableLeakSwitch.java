/*
 * Toggle for the STRICT_MODE_DETECT_VM_CLOSABLE_LEAKS preference, available from API 11
 * (HONEYCOMB). Unlike most sibling switches, its description on supported levels names the kinds
 * of object checked, unclosed input and output streams. On older levels it reads as off and stores
 * nothing.
 */
package com.syrimex.market.feature.debug;

import android.content.Context;
import android.os.Build;

import com.syrimex.market.PrefsHelper;

/**
 * 开关：StrictMode 检测 Closable 泄露
 */
public final class StrictModeClosableLeakSwitch extends SwitchItem {
    private Context context;

    public StrictModeClosableLeakSwitch(Context context) {
        this.context = context;
    }

    @Override
    public boolean isEnabled() {
        // Below API 11 this is false without touching PrefsHelper; above it, true is the last
        // argument to getBoolean2.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB &&
                PrefsHelper.getBoolean2(context, null, "STRICT_MODE_DETECT_VM_CLOSABLE_LEAKS", true);
    }

    @Override
    public boolean onChanged(boolean currentValue) {
        // Guarded like isEnabled, so clicks below API 11 are dropped without a write.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            PrefsHelper.putBoolean(context, null, "STRICT_MODE_DETECT_VM_CLOSABLE_LEAKS", currentValue);
        }
        return false;
    }

    @Override
    public String getTitle() {
        return "StrictMode 检测 Closable 泄露";
    }

    @Override
    public CharSequence getDescription() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            return "未关闭的 InputStream、OutputStream 等";
        } else {
            return "Android 3.0 以下不支持此功能";
        }
    }
}
