/*
 * Toggle for the STRICT_MODE_DETECT_VM_CURSOR_LEAKS preference, gated on API 9 (GINGERBREAD).
 * Below that level, isEnabled returns false, onChanged stores nothing and getDescription returns
 * the unsupported message; from API 9 it reads and writes through PrefsHelper.
 */
package com.syrimex.market.feature.debug;

import android.content.Context;
import android.os.Build;

import com.syrimex.market.PrefsHelper;

/**
 * 开关：StrictMode 检测 Cursor 泄露
 */
public final class StrictModeCursorLeakSwitch extends SwitchItem {
    private Context context;

    public StrictModeCursorLeakSwitch(Context context) {
        this.context = context;
    }

    @Override
    public boolean isEnabled() {
        // Short-circuits below API 9; otherwise getBoolean2 receives true as its final argument.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD &&
                PrefsHelper.getBoolean2(context, null, "STRICT_MODE_DETECT_VM_CURSOR_LEAKS", true);
    }

    @Override
    public boolean onChanged(boolean currentValue) {
        // Same gate as isEnabled, so the stored flag changes only where it can be shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            PrefsHelper.putBoolean(context, null, "STRICT_MODE_DETECT_VM_CURSOR_LEAKS", currentValue);
        }
        return false;
    }

    @Override
    public String getTitle() {
        return "StrictMode 检测Cursor泄露";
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
