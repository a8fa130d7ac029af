package me.evdanor.sketch.request;

import android.graphics.drawable.Drawable;

/**
 * Stand-in for the image loader library's display listener (me.evdanor.sketch.request.DisplayCallback), called on the main thread. Written from this project's callers.
 */
public interface DisplayCallback {
    /** Started. */
    void onDisplayStarted();

    /** Shown. */
    void onDisplayCompleted(Drawable drawable, ImageFrom imageFrom, me.evdanor.sketch.drawable.ImageAttrs attrs);

    void onDisplayError(ErrorCause cause);

    void onDisplayCanceled(CancelCause cause);
}
