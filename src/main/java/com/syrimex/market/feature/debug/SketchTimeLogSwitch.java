/*
 * Switch kept under KEY_OUT_SKETCH_TIME_LOG in DeveloperOptions, with no state held in the object.
 * onChanged writes through and returns false.
 */
package com.syrimex.market.feature.debug;

import android.content.Context;

public final class SketchTimeLogSwitch extends SwitchItem {
    private Context context;

    public SketchTimeLogSwitch(Context context) {
        this.context = context;
    }

    @SuppressWarnings("SimplifiableIfStatement")
    @Override
    public final boolean isEnabled() {
        return DeveloperOptions.getBooleanOption(context, "KEY_OUT_SKETCH_TIME_LOG");
    }

    @Override
    public final boolean onChanged(boolean isChecked) {
        // Written on every toggle; the next isEnabled call reads this value back.
        DeveloperOptions.setBooleanOption(context, "KEY_OUT_SKETCH_TIME_LOG", isChecked);
        return false;
    }

    @Override
    public final String getTitle() {
        return "打印 Sketch 执行时间日志";
    }

    @Override
    public final CharSequence getDescription() {
        return null;
    }
}
