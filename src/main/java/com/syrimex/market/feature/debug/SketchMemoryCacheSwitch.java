/*
 * Toggle for the KEY_SKETCH_MEMORY_CACHE_DISABLED developer option: isEnabled reads that boolean
 * through DeveloperOptions and onChanged stores the new value.
 */
package com.syrimex.market.feature.debug;

import android.content.Context;

/**
 * 开关：全局禁用 Sketch 内存缓存
 */
public final class SketchMemoryCacheSwitch extends SwitchItem {
    private Context context;

    public SketchMemoryCacheSwitch(Context context) {
        this.context = context;
    }

    @Override
    public boolean isEnabled() {
        return DeveloperOptions.getBooleanOption(context, "KEY_SKETCH_MEMORY_CACHE_DISABLED");
    }

    @Override
    public boolean onChanged(boolean currentValue) {
        DeveloperOptions.setBooleanOption(context, "KEY_SKETCH_MEMORY_CACHE_DISABLED", currentValue);
        // Returns false in every case; SwitchItem.onOptionClick, which passes the flipped state
        // here, ignores the result.
        return false;
    }

    @Override
    public String getTitle() {
        return "全局禁用 Sketch 内存缓存";
    }

    @Override
    public CharSequence getDescription() {
        return null;
    }
}
