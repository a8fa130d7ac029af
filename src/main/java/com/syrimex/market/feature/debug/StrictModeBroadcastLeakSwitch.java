/*
 * Toggle for the STRICT_MODE_DETECT_VM_REGISTRATION_LEAKS preference, gated on API 16
 * (JELLY_BEAN). On lower levels it shows as off, ignores clicks without writing and describes
 * itself as unsupported. From API 16 up it reads and writes the preference through PrefsHelper.
 */
package com.syrimex.market.feature.debug;

import android.content.Context;
import android.os.Build;

import com.syrimex.market.PrefsHelper;

/**
 * 开关：StrictMode 检测广播泄露
 */
public final class StrictModeBroadcastLeakSwitch extends SwitchItem {
    private Context context;

    public StrictModeBroadcastLeakSwitch(Context context) {
        this.context = context;
    }

    @Override
    public boolean isEnabled() {
        // && stops at the version check below API 16; otherwise getBoolean2 is called with true as
        // its last argument.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN &&
                PrefsHelper.getBoolean2(context, null, "STRICT_MODE_DETECT_VM_REGISTRATION_LEAKS", true);
    }

    @Override
    public boolean onChanged(boolean currentValue) {
        // Writing only under the same condition keeps onChanged consistent with what isEnabled can
        // report.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            PrefsHelper.putBoolean(context, null, "STRICT_MODE_DETECT_VM_REGISTRATION_LEAKS", currentValue);
        }
        return false;
    }

    @Override
    public String getTitle() {
        return "StrictMode 检测广播泄露";
    }

    @Override
    public CharSequence getDescription() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            return null;
        } else {
            return "Android 4.1 以下不支持此功能";
        }
    }
}
