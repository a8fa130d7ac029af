/*
 * Two static checks on a Context: whether a class named after the package plus ".test.BuildConfig"
 * can be loaded, and whether the context is an activity that is finishing.
 */
package com.syrimex.market.util;

import android.content.Context;

public final class ActivityUtil {
    public static boolean isTestBuild(final Context context) {
        try {
            // For package a.b the class looked up is a.b.test.BuildConfig.
            Class.forName(String.format("%s.test.BuildConfig", context.getPackageName()));
            return true;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * True when the context is an activity that is finishing.
     */
    public static boolean isFinishing(Context context) {
        return context instanceof android.app.Activity && ((android.app.Activity) context).isFinishing();
    }
}
