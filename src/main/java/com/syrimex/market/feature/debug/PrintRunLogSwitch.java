/*
 * Switch backed by KEY_OUT_YYH_LOG in DeveloperOptions. FragmentVisibleLogSwitch reads the same
 * key to decide whether it is conflicted.
 */
package com.syrimex.market.feature.debug;

import android.content.Context;

public final class PrintRunLogSwitch extends SwitchItem {
    private Context context;

    public PrintRunLogSwitch(Context context) {
        this.context = context;
    }

    @Override
    public final boolean isEnabled() {
        return DeveloperOptions.getBooleanOption(context, "KEY_OUT_YYH_LOG");
    }

    @Override
    public final boolean onChanged(boolean isChecked) {
        // Writes the state straight to DeveloperOptions and keeps no copy in a field, because
        // isEnabled reads the value back from there.
        DeveloperOptions.setBooleanOption(context, "KEY_OUT_YYH_LOG", isChecked);
        return false;
    }

    @Override
    public final String getTitle() {
        return "打印运行日志";
    }

    @Override
    public final CharSequence getDescription() {
        return "运行日志总开关，还顺带控制所有使用 SelroVanLog 打印日志的功能";
    }
}
