/*
 * Toggle for the KEY_STETHO_ALWAYS_RUN developer option; isEnabled reads it through
 * DeveloperOptions and onChanged writes the flipped value passed in by SwitchItem.
 */
package com.syrimex.market.feature.debug;

import android.content.Context;

/**
 * 开关：启动 APP 时开启 Stetho 调试
 */
public final class StethoAlwaysRunSwitch extends SwitchItem {
    private Context context;

    public StethoAlwaysRunSwitch(Context context) {
        this.context = context;
    }

    @Override
    public boolean isEnabled() {
        return DeveloperOptions.getBooleanOption(context, "KEY_STETHO_ALWAYS_RUN");
    }

    @Override
    public boolean onChanged(boolean currentValue) {
        DeveloperOptions.setBooleanOption(context, "KEY_STETHO_ALWAYS_RUN", currentValue);
        // Returns false in every case; SwitchItem.onOptionClick ignores it.
        return false;
    }

    @Override
    public String getTitle() {
        return "启动 APP 时开启 Stetho 调试";
    }

    @Override
    public CharSequence getDescription() {
        return null;
    }
}
