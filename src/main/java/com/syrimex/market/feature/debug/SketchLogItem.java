/*
 * A debug switch that stores whether Sketch logs are also written to the SD card, under
 * KEY_OUT_SKETCH_LOG_TO_DISK.
 */
package com.syrimex.market.feature.debug;

import android.content.Context;

/**
 * 输出 Sketch 日志到 SDCard
 */
public final class SketchLogItem extends SwitchItem {
    private Context context;

    public SketchLogItem(Context context) {
        this.context = context;
    }

    @Override
    public boolean isEnabled() {
        return DeveloperOptions.getBooleanOption(context, "KEY_OUT_SKETCH_LOG_TO_DISK");
    }

    @Override
    public final String getTitle() {
        return "同步输出 Sketch 日志到 SD 卡";
    }

    @Override
    public final CharSequence getDescription() {
        // A fixed string, not a path worked out at runtime. The "***" part is literal text.
        return "输出位置：sdcard/android/data/***/cache/sketch_log/";
    }

    @Override
    public final boolean onChanged(boolean isChecked) {
        // Saves the flag only. Nothing here starts or stops the logging directly.
        DeveloperOptions.setBooleanOption(context, "KEY_OUT_SKETCH_LOG_TO_DISK", isChecked);
        return false;
    }
}
