/*
 * Looks up a dimension by name in the platform's android package and returns its pixel size, or 0
 * when none exists.
 */
package com.syrimex.market.util;

import android.content.res.Resources;

public class ResourceUtil {

    private static final String TAG = "com.syrimex.market.util.ap";

    public static int getDimenPixelSize(Resources resources, String name) {
        int resourceId = resources.getIdentifier(name, "dimen", "android");
        if (resourceId > 0) {
            return resources.getDimensionPixelSize(resourceId);
        } else {
            return 0;
        }
    }
}
