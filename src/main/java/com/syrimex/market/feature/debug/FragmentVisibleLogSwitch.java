/*
 * Switch stored under KEY_OUT_FRAGMENT_USER_VISIBLE_LOG that reports itself conflicted whenever
 * KEY_OUT_YYH_LOG is off. That is the key PrintRunLogSwitch writes, so this switch depends on that
 * master switch.
 */
package com.syrimex.market.feature.debug;

import android.content.Context;

public final class FragmentVisibleLogSwitch extends SwitchItem {
    private Context context;

    public FragmentVisibleLogSwitch(Context context) {
        this.context = context;
    }

    @Override
    public final boolean isEnabled() {
        return DeveloperOptions.getBooleanOption(context, "KEY_OUT_FRAGMENT_USER_VISIBLE_LOG");
    }

    @Override
    public final CharSequence getHint() {
        // A hint is given only while the master option is off; otherwise the method returns null.
        if (isConflicted()) {
            return "因 “打印运行日志” 选项关闭，故不可用";
        }
        return null;
    }

    @Override
    public final boolean isConflicted() {
        // Reads the master key on every call, so turning PrintRunLogSwitch back on clears the
        // conflict.
        return !DeveloperOptions.getBooleanOption(context, "KEY_OUT_YYH_LOG");
    }

    @Override
    public final boolean onChanged(boolean isChecked) {
        DeveloperOptions.setBooleanOption(context, "KEY_OUT_FRAGMENT_USER_VISIBLE_LOG", isChecked);
        // Saves the new state and returns false for every change.
        return false;
    }

    @Override
    public final String getTitle() {
        return "打印 FragmentUserVisibleController 日志";
    }

    @Override
    public final CharSequence getDescription() {
        return "打印 FragmentUserVisibleController 运行过程日志，受 “打印运行日志” 选项控制";
    }
}
