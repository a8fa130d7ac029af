package me.evdanor.sketch;

import android.content.Context;

/**
 * Stand-in for the image loader library's monitor (me.evdanor.sketch.SketchMonitor): told of failed loads; a subclass may report them. Written from this project's callers.
 */
public class SketchMonitor {
    public SketchMonitor() {
    }

    public SketchMonitor(Context context) {
    }

    /** Name shown in the log. */
    public String getName() {
        return getClass().getSimpleName();
    }

    /** A load of uri failed. */
    public void onLoadFailed(String uri, Throwable error) {
        SLog.log(SLogType.REQUEST, "Monitor", "load failed. %s %s", uri, error);
    }
}
