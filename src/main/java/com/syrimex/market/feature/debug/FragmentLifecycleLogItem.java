/*
 * A debug switch for FragmentLifecycleController logging, stored under its own key. It is marked
 * as conflicted whenever the general run-log option is off.
 */
package com.syrimex.market.feature.debug;

import android.content.Context;

/**
 * 打印 FragmentLifecycleController 的日志
 */
public final class FragmentLifecycleLogItem extends SwitchItem {
    private Context context;

    public FragmentLifecycleLogItem(Context context) {
        this.context = context;
    }

    @Override
    public boolean isEnabled() {
        return DeveloperOptions.getBooleanOption(context, "KEY_BOOLEAN_OUT_FRAGMENT_LIFECYCLE_LOG");
    }

    @Override
    public final CharSequence getHint() {
        // Returns the explanation text only in the conflicted state, and null otherwise, so the
        // row's hint line stays empty while logging is allowed.
        return isConflicted() ? "因 “打印运行日志” 选项关闭，故不可用" : null;
    }

    @Override
    public final boolean isConflicted() {
        // Checks KEY_OUT_YYH_LOG, the same parent key used by DataStatLogItem. Turning that one
        // option off therefore makes both switches conflicted at once.
        return !DeveloperOptions.getBooleanOption(context, "KEY_OUT_YYH_LOG");
    }

    @Override
    public final String getTitle() {
        return "打印 FragmentLifecycleController 日志";
    }

    @Override
    public final CharSequence getDescription() {
        return "打印 FragmentLifecycleController 运行过程日志，受 “打印运行日志” 选项控制";
    }

    @Override
    public final boolean onChanged(boolean isChecked) {
        // The saved value is kept even while conflicted, so the setting comes back once the parent
        // option is turned on again.
        DeveloperOptions.setBooleanOption(context, "KEY_BOOLEAN_OUT_FRAGMENT_LIFECYCLE_LOG", isChecked);
        return false;
    }
}
