/*
 * Toggle for the KEY_UMENG_DEBUG_MODE developer option, read by isEnabled and written by onChanged
 * through DeveloperOptions with the flipped state from SwitchItem.
 */
package com.syrimex.market.feature.debug;

import android.content.Context;

/**
 * 开关：开启友盟调试模式
 */
public final class UmengDebugModeSwitch extends SwitchItem {
    private Context context;

    public UmengDebugModeSwitch(Context context) {
        this.context = context;
    }

    @Override
    public boolean isEnabled() {
        return DeveloperOptions.getBooleanOption(context, "KEY_UMENG_DEBUG_MODE");
    }

    @Override
    public boolean onChanged(boolean currentValue) {
        DeveloperOptions.setBooleanOption(context, "KEY_UMENG_DEBUG_MODE", currentValue);
        // Returns false unconditionally; SwitchItem.onOptionClick discards it.
        return false;
    }

    @Override
    public String getTitle() {
        return "开启友盟调试模式";
    }

    @Override
    public CharSequence getDescription() {
        return null;
    }
}
