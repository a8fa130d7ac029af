package me.evdanor.sketch;

import android.content.Context;

/**
 * Stand-in for the image loader library's monitor (me.evdanor.sketch.SketchMonitor): told of failed loads; a subclass may report them. Written from this project's callers.
 */
public class b_2 {
    public b_2() {
    }

    public b_2(Context context) {
    }

    /** Name shown in the log. */
    public String a() {
        return getClass().getSimpleName();
    }

    /** A load of uri failed. */
    public void a(String uri, Throwable error) {
        e_2.c(SLogType.REQUEST, "Monitor", "load failed. %s %s", uri, error);
    }
}
