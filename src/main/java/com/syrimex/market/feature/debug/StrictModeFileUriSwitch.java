/*
 * Toggle for the STRICT_MODE_DETECT_VM_FILE_URI_EXPOSURE preference, gated on API 18
 * (JELLY_BEAN_MR2), the highest gate among these StrictMode switches. It passes false as the last
 * getBoolean2 argument. Below API 18 it shows as off, writes nothing and says it is unsupported.
 */
package com.syrimex.market.feature.debug;

import android.content.Context;
import android.os.Build;

import com.syrimex.market.PrefsHelper;

/**
 * 开关：StrictMode 检测文件 URI 暴露
 */
public final class StrictModeFileUriSwitch extends SwitchItem {
    private Context context;

    public StrictModeFileUriSwitch(Context context) {
        this.context = context;
    }

    @Override
    public boolean isEnabled() {
        // Below API 18 the preference is not read and the switch reports false.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 &&
                PrefsHelper.getBoolean2(context, null, "STRICT_MODE_DETECT_VM_FILE_URI_EXPOSURE", false);
    }

    @Override
    public boolean onChanged(boolean currentValue) {
        // Guarded like isEnabled, so older devices keep whatever value was stored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            PrefsHelper.putBoolean(context, null, "STRICT_MODE_DETECT_VM_FILE_URI_EXPOSURE", currentValue);
        }
        return false;
    }

    @Override
    public String getTitle() {
        return "StrictMode 检测文件 URI 暴露";
    }

    @Override
    public CharSequence getDescription() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return null;
        } else {
            return "Android 4.3 以下不支持此功能";
        }
    }
}
