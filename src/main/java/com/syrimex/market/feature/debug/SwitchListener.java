/*
 * A callback for a two-state switch that receives the new checked state and returns a boolean.
 */
package com.syrimex.market.feature.debug;

public interface SwitchListener {
    boolean onChanged(boolean checked);
}
