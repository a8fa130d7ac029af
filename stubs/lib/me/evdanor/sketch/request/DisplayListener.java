package me.evdanor.sketch.request;

import android.graphics.drawable.Drawable;

/**
 * Stand-in for the image loader library's display listener with spelled-out names (me.evdanor.sketch.request.DisplayListener); it is a DisplayCallback, so one setDisplayListener takes both. Written from this project's callers.
 */
public interface DisplayListener extends d {
    default void onStarted() {
    }

    default void onCompleted(Drawable drawable, ImageFrom imageFrom, me.evdanor.sketch.c.a attrs) {
    }

    default void onError(ErrorCause cause) {
    }

    default void onCanceled(CancelCause cause) {
    }

    @Override
    default void a() {
        onStarted();
    }

    @Override
    default void a(Drawable drawable, ImageFrom imageFrom, me.evdanor.sketch.c.a attrs) {
        onCompleted(drawable, imageFrom, attrs);
    }

    @Override
    default void a(ErrorCause cause) {
        onError(cause);
    }

    @Override
    default void a(CancelCause cause) {
        onCanceled(cause);
    }
}
