/*
 * Switch stored under KEY_OUT_SKETCH_ZOOM_LOG. isEnabled reads the option on each call, and
 * onChanged saves the checked state and returns false.
 */
package com.syrimex.market.feature.debug;

import android.content.Context;

public final class SketchZoomLogSwitch extends SwitchItem {
    private Context context;

    public SketchZoomLogSwitch(Context context) {
        this.context = context;
    }

    @SuppressWarnings("SimplifiableIfStatement")
    @Override
    public final boolean isEnabled() {
        return DeveloperOptions.getBooleanOption(context, "KEY_OUT_SKETCH_ZOOM_LOG");
    }

    @Override
    public final boolean onChanged(boolean isChecked) {
        // Persisted straight away, with the same key that isEnabled reads.
        DeveloperOptions.setBooleanOption(context, "KEY_OUT_SKETCH_ZOOM_LOG", isChecked);
        return false;
    }

    @Override
    public final String getTitle() {
        return "打印 Sketch 手势缩放日志";
    }

    @Override
    public final CharSequence getDescription() {
        return null;
    }
}
