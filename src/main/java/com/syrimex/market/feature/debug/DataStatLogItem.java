/*
 * A debug switch that stores whether data-statistics logging is on, and marks itself unusable
 * while the general run-log option is off.
 */
package com.syrimex.market.feature.debug;

import android.content.Context;

/**
 * 打印数据统计日志
 */
public final class DataStatLogItem extends SwitchItem {
    private Context context;

    public DataStatLogItem(Context context) {
        this.context = context;
    }

    @Override
    public boolean isEnabled() {
        return DeveloperOptions.getBooleanOption(context, "KEY_BOOLEAN_PRINT_DATA_STAT_LOG");
    }

    @Override
    public final CharSequence getHint() {
        // The hint text appears only while isConflicted is true. Otherwise it returns null, so no
        // hint is shown.
        return isConflicted() ? "因 “打印运行日志” 选项关闭，故不可用" : null;
    }

    @Override
    public final boolean isConflicted() {
        // Depends on a different key, KEY_OUT_YYH_LOG, not on this item's own key. Turning that
        // option off marks this switch as conflicted, whatever its own stored value is.
        return !DeveloperOptions.getBooleanOption(context, "KEY_OUT_YYH_LOG");
    }

    @Override
    public final String getTitle() {
        return "打印数据统计日志";
    }

    @Override
    public final CharSequence getDescription() {
        return "打印数据统计运行过程日志，受 “打印运行日志” 选项控制";
    }

    @Override
    public final boolean onChanged(boolean isChecked) {
        // Saves the new state straight to the options store. isEnabled reads that store again each
        // time, so no state is held in this object.
        DeveloperOptions.setBooleanOption(context, "KEY_BOOLEAN_PRINT_DATA_STAT_LOG", isChecked);
        return false;
    }
}
