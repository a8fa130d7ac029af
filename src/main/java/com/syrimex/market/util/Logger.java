/*
 * Wraps android.util.Log's verbose, debug, info and warn calls behind one static flag that is read
 * on each call; the short names d, i and w forward to the long ones.
 */
package com.syrimex.market.util;

import android.util.Log;

import com.syrimex.market.AppInitializer;

/**
 * The app's run log. It prints only while the developer option "print run log" (KEY_OUT_YYH_LOG,
 * AppInitializer.debugFlag) is on, and returns what android.util.Log returns, or 0.
 */
public final class Logger {

    public static int verbose(String tag, String message) {
        // String.valueOf turns a null message into the text "null" before it reaches Log.
        return AppInitializer.debugFlag ? Log.v(tag, String.valueOf(message)) : 0;
    }

    public static int debug(String tag, String message) {
        return AppInitializer.debugFlag ? Log.d(tag, String.valueOf(message)) : 0;
    }

    public static int info(String tag, String message) {
        return AppInitializer.debugFlag ? Log.i(tag, String.valueOf(message)) : 0;
    }

    public static int warn(String tag, String message) {
        return AppInitializer.debugFlag ? Log.w(tag, String.valueOf(message)) : 0;
    }

    /**
     * Short aliases.
     */
    public static int d(String tag, String message) {
        return debug(tag, message);
    }

    public static int i(String tag, String message) {
        return info(tag, message);
    }

    public static int w(String tag, String message) {
        return warn(tag, message);
    }

    /**
     * Like verbose, but Log also prints the throwable's stack trace.
     */
    public static int verbose(String tag, String message, Throwable error) {
        return AppInitializer.debugFlag ? Log.v(tag, String.valueOf(message), error) : 0;
    }
}
