/*
 * Switch kept under the key KEY_OUT_SKETCH_CACGE_LOG, spelled exactly as written. isEnabled reads
 * it on every call, and onChanged writes it and returns false.
 */
package com.syrimex.market.feature.debug;

import android.content.Context;

public final class SketchCacheLogSwitch extends SwitchItem {
    private Context context;

    public SketchCacheLogSwitch(Context context){
        this.context = context;
    }

    @SuppressWarnings("SimplifiableIfStatement")
    @Override
    public final boolean isEnabled() {
        return DeveloperOptions.getBooleanOption(context, "KEY_OUT_SKETCH_CACGE_LOG");
    }

    @Override
    public final boolean onChanged(boolean isChecked) {
        // Must use the same key string as isEnabled, or the switch would not read back what it
        // saved.
        DeveloperOptions.setBooleanOption(context, "KEY_OUT_SKETCH_CACGE_LOG", isChecked);
        return false;
    }

    @Override
    public final String getTitle() {
        return "打印 Sketch 缓存日志";
    }

    @Override
    public final CharSequence getDescription() {
        return null;
    }
}
