package com.syrimex.market.util;

import android.view.View;
import android.view.ViewGroup;

/**
 * Changes a view's layout size in place. A view without layout params gets new ones.
 */
public final class ViewLayoutUtils {

    private ViewLayoutUtils() {
    }

    /**
     * Same as setSize: width and height in pixels, or MATCH_PARENT (-1) / WRAP_CONTENT (-2).
     */
    public static void setLayoutSize(View view, int width, int height) {
        setSize(view, width, height);
    }

    public static void setSize(View view, int width, int height) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(width, height);
        } else {
            params.width = width;
            params.height = height;
        }
        view.setLayoutParams(params);
    }

    public static void setHeight(View view, int height) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        } else {
            params.height = height;
        }
        view.setLayoutParams(params);
    }
}
