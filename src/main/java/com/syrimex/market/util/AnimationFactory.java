/*
 * Builds alpha fade animations with one fixed duration.
 */
package com.syrimex.market.util;

import android.view.animation.AlphaAnimation;

public final class AnimationFactory {
    public static AlphaAnimation fadeAnimation(float from, float to) {
        AlphaAnimation alpha = new AlphaAnimation(from, to);
        // 400 milliseconds.
        alpha.setDuration(400);
        return alpha;
    }
}
