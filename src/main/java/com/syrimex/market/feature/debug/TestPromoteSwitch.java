/*
 * Toggle for the KEY_TEST_PROMOTE developer option; isEnabled reads it through DeveloperOptions,
 * and onChanged writes the flipped value supplied by SwitchItem.onOptionClick.
 */
package com.syrimex.market.feature.debug;

import android.content.Context;

/**
 * 开关：首页 GIF 广告测试
 */
public final class TestPromoteSwitch extends SwitchItem {
    private Context context;

    public TestPromoteSwitch(Context context) {
        this.context = context;
    }

    @Override
    public boolean isEnabled() {
        return DeveloperOptions.getBooleanOption(context, "KEY_TEST_PROMOTE");
    }

    @Override
    public boolean onChanged(boolean currentValue) {
        DeveloperOptions.setBooleanOption(context, "KEY_TEST_PROMOTE", currentValue);
        // Returns false in every case; the shown caller does not use it.
        return false;
    }

    @Override
    public String getTitle() {
        return "首页 GIF 广告测试";
    }

    @Override
    public CharSequence getDescription() {
        return null;
    }
}
