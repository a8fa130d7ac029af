package com.syrimex.market.util;

import android.content.res.Resources;

/**
 * Status bar measures.
 */
public final class StatusBarUtils {

    /**
     * The system's status bar height in pixels, 0 if it has none.
     */
    public static int getStatusBarHeight(Resources resources) {
        int id = resources.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }
}
