/*
 * Switch stored under KEY_OUT_SKETCH_REQUEST_LOG. isEnabled reads the stored value each time, and
 * onChanged saves the new one and returns false.
 */
package com.syrimex.market.feature.debug;

import android.content.Context;

public final class SketchRequestLogSwitch extends SwitchItem {
    private Context context;

    public SketchRequestLogSwitch(Context context) {
        this.context = context;
    }

    @SuppressWarnings("SimplifiableIfStatement")
    @Override
    public final boolean isEnabled() {
        return DeveloperOptions.getBooleanOption(context, "KEY_OUT_SKETCH_REQUEST_LOG");
    }

    @Override
    public final boolean onChanged(boolean isChecked) {
        // The key must match the one isEnabled reads, so both sides see the same stored value.
        DeveloperOptions.setBooleanOption(context, "KEY_OUT_SKETCH_REQUEST_LOG", isChecked);
        return false;
    }

    @Override
    public final String getTitle() {
        return "打印 Sketch 请求日志";
    }

    @Override
    public final CharSequence getDescription() {
        return null;
    }
}
