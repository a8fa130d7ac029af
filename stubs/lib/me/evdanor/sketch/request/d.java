package me.evdanor.sketch.request;

import android.graphics.drawable.Drawable;

/**
 * Stand-in for the image loader library's display listener (me.evdanor.sketch.request.DisplayCallback), called on the main thread. Written from this project's callers.
 */
public interface d {
    /** Started. */
    void a();

    /** Shown. */
    void a(Drawable drawable, ImageFrom imageFrom, me.evdanor.sketch.c.a attrs);

    void a(ErrorCause cause);

    void a(CancelCause cause);
}
