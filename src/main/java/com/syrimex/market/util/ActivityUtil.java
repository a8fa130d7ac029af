package com.syrimex.market.util;

import android.content.Context;

public final class ActivityUtil {
    public static boolean isTestBuild(final Context context) {
        try {
            Class.forName(String.format("%s.test.BuildConfig", context.getPackageName()));
            return true;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }
}
