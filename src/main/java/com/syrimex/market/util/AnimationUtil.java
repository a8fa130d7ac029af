package com.syrimex.market.util;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;

/**
 * Small view animations.
 */
public final class AnimationUtil {
    private static final long DURATION = 300;

    /**
     * Makes the view visible, fading it in.
     */
    public static void fadeIn(View view) {
        view.setVisibility(View.VISIBLE);
        AlphaAnimation animation = new AlphaAnimation(0f, 1f);
        animation.setDuration(DURATION);
        view.startAnimation(animation);
    }

    /**
     * Fades the view out and leaves it gone.
     */
    public static void fadeOut(View view) {
        AlphaAnimation animation = new AlphaAnimation(1f, 0f);
        animation.setDuration(DURATION);
        view.startAnimation(animation);
        view.setVisibility(View.GONE);
    }

    /**
     * Shakes the view sideways, to point at a field that needs input.
     */
    public static void shake(View view) {
        float distance = 10 * view.getResources().getDisplayMetrics().density;
        TranslateAnimation animation = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, distance,
                Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0);
        animation.setInterpolator(new CycleInterpolator(4));
        animation.setDuration(500);
        view.startAnimation(animation);
    }
}
