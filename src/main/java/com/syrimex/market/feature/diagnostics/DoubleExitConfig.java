/*
 * Mutable holder for a context, a last-back timestamp that starts at 0, a 2500 ms interval and a
 * hint string loaded from resources in the constructor.
 */
package com.syrimex.market.feature.diagnostics;

import android.content.Context;

import com.syrimex.market.R;

public final class DoubleExitConfig {
    public long lastBackTime;
    public Context context;
    public int exitIntervalMs;
    public String exitHint;

    public DoubleExitConfig(Context context) {
        this.context = context;
        this.exitIntervalMs = 2500;
        this.exitHint = context.getString(R.string.double_exit);
    }
}
