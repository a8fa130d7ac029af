/*
 * Switch whose only state is KEY_OUT_SKETCH_BASE_LOG in DeveloperOptions. isEnabled reads it on
 * every call, and onChanged writes the checked value and returns false.
 */
package com.syrimex.market.feature.debug;

import android.content.Context;

public final class SketchBaseLogSwitch extends SwitchItem {
    private Context context;

    public SketchBaseLogSwitch(Context context) {
        this.context = context;
    }

    @SuppressWarnings("SimplifiableIfStatement")
    @Override
    public final boolean isEnabled() {
        return DeveloperOptions.getBooleanOption(context, "KEY_OUT_SKETCH_BASE_LOG");
    }

    @Override
    public final boolean onChanged(boolean isChecked) {
        // Saves immediately on each toggle; nothing is buffered in this object.
        DeveloperOptions.setBooleanOption(context, "KEY_OUT_SKETCH_BASE_LOG", isChecked);
        return false;
    }

    @Override
    public final String getTitle() {
        return "打印 Sketch 其它日志";
    }

    @Override
    public final CharSequence getDescription() {
        return null;
    }
}
