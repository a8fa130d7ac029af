/*
 * A debug switch for dump-log output, stored under KEY_OUT_DUMP_LOG. Its description shows the
 * file path it writes to.
 */
package com.syrimex.market.feature.debug;

import android.content.Context;

import com.syrimex.market.AppDirs;

/**
 * 输出 Dump 日志到本地
 */
public final class DumpLogItem extends SwitchItem {
    private Context context;

    public DumpLogItem(Context context) {
        this.context = context;
    }

    @Override
    public boolean isEnabled() {
        return DeveloperOptions.getBooleanOption(context, "KEY_OUT_DUMP_LOG");
    }

    @Override
    public final String getTitle() {
        return "输出 Dump 日志到本地";
    }

    @Override
    public final CharSequence getDescription() {
        // The path is worked out from AppDirs on each call, so it follows the given context rather
        // than a fixed string.
        return "输出位置：" + AppDirs.getNotificationLogFile(context).getPath();
    }

    @Override
    public final boolean onChanged(boolean isChecked) {
        // Only saves the flag here. Whatever acts on KEY_OUT_DUMP_LOG reads it later through
        // DeveloperOptions.
        DeveloperOptions.setBooleanOption(context, "KEY_OUT_DUMP_LOG", isChecked);
        return false;
    }
}
