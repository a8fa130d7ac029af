/*
 * Stores a level and two flags passed to the constructor; MODE_LIST and MODE_GRID are static but
 * not final, so any code can reassign them.
 */
package com.syrimex.market.model;

public final class ListState {
    public static int MODE_LIST = 1;
    public static int MODE_GRID = 2;

    public int level;
    public boolean visible;
    public boolean enabled;

    public ListState(int level, boolean visible, boolean enabled) {
        this.level = level;
        this.visible = visible;
        this.enabled = enabled;
    }
}
