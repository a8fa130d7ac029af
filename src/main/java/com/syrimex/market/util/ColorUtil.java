package com.syrimex.market.util;

import android.graphics.Color;

/**
 * Colour blending.
 */
public final class ColorUtil {

    /**
     * The colour fraction of the way from one colour to the other, each channel alpha included:
     * 0 gives from, 1 gives to.
     */
    public static int blendColor(float fraction, int from, int to) {
        float f = Math.max(0f, Math.min(1f, fraction));
        int a = (int) (Color.alpha(from) + (Color.alpha(to) - Color.alpha(from)) * f);
        int r = (int) (Color.red(from) + (Color.red(to) - Color.red(from)) * f);
        int g = (int) (Color.green(from) + (Color.green(to) - Color.green(from)) * f);
        int b = (int) (Color.blue(from) + (Color.blue(to) - Color.blue(from)) * f);
        return Color.argb(a, r, g, b);
    }
}
