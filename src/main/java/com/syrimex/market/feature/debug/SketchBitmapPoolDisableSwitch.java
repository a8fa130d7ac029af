/*
 * Switch stored under KEY_SKETCH_BITMAP_POOL_CACHE_DISABLED. Checked means the stored flag is
 * true, since isEnabled returns that value unchanged.
 */
package com.syrimex.market.feature.debug;

import android.content.Context;

public final class SketchBitmapPoolDisableSwitch extends SwitchItem {
    private Context context;

    public SketchBitmapPoolDisableSwitch(Context context) {
        this.context = context;
    }

    @SuppressWarnings("SimplifiableIfStatement")
    @Override
    public final boolean isEnabled() {
        return DeveloperOptions.getBooleanOption(context, "KEY_SKETCH_BITMAP_POOL_CACHE_DISABLED");
    }

    @Override
    public final boolean onChanged(boolean isChecked) {
        // Writes the new value on every toggle and always returns false.
        DeveloperOptions.setBooleanOption(context, "KEY_SKETCH_BITMAP_POOL_CACHE_DISABLED", isChecked);
        return false;
    }

    @Override
    public final String getTitle() {
        return "全局禁用 Sketch BitmapPool";
    }

    @Override
    public final CharSequence getDescription() {
        return null;
    }
}
