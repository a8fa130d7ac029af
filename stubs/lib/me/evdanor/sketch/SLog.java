package me.evdanor.sketch;

import android.util.Log;

/**
 * Stand-in for the image loader library's log switchboard (me.evdanor.sketch.SLog): logs enabled categories to logcat and to an installed output. Written from this project's callers.
 */
public class SLog {
    private static volatile SLogProxy proxy;

    /** Installs an extra log output; null removes it. */
    public static void setProxy(SLogProxy logger) {
        proxy = logger;
    }

    public static void log(SLogType type, String tag, String format, Object... args) {
        if (!type.isEnabled()) {
            return;
        }
        String message = args == null || args.length == 0 ? format : String.format(format, args);
        Log.d("Sketch", tag + ". " + message);
        SLogProxy output = proxy;
        if (output != null) {
            output.log(tag, message);
        }
    }
}
