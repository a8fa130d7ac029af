/*
 * Toggle for the KEY_SKIP_LINK_STICK_TEST developer option, read through DeveloperOptions by
 * isEnabled and written by onChanged.
 */
package com.syrimex.market.feature.debug;

import android.content.Context;

/**
 * 开关：推荐页导航随滑动缩放并置顶
 */
public final class SkipLinkStickSwitch extends SwitchItem {
    private Context context;

    public SkipLinkStickSwitch(Context context) {
        this.context = context;
    }

    @Override
    public boolean isEnabled() {
        return DeveloperOptions.getBooleanOption(context, "KEY_SKIP_LINK_STICK_TEST");
    }

    @Override
    public boolean onChanged(boolean currentValue) {
        DeveloperOptions.setBooleanOption(context, "KEY_SKIP_LINK_STICK_TEST", currentValue);
        // Returns false unconditionally; the only shown caller, SwitchItem.onOptionClick, discards
        // the value.
        return false;
    }

    @Override
    public String getTitle() {
        return "推荐页导航随滑动缩放并置顶";
    }

    @Override
    public CharSequence getDescription() {
        return null;
    }
}
