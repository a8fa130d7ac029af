package me.evdanor.sketch.request;

import android.graphics.drawable.Drawable;

/**
 * Stand-in for the image loader library's display listener with spelled-out names (me.evdanor.sketch.request.DisplayListener); it is a DisplayCallback, so one setDisplayListener takes both. Written from this project's callers.
 */
public interface DisplayListener extends DisplayCallback {
    default void onStarted() {
    }

    default void onCompleted(Drawable drawable, ImageFrom imageFrom, me.evdanor.sketch.drawable.ImageAttrs attrs) {
    }

    default void onError(ErrorCause cause) {
    }

    default void onCanceled(CancelCause cause) {
    }

    @Override
    default void onDisplayStarted() {
        onStarted();
    }

    @Override
    default void onDisplayCompleted(Drawable drawable, ImageFrom imageFrom, me.evdanor.sketch.drawable.ImageAttrs attrs) {
        onCompleted(drawable, imageFrom, attrs);
    }

    @Override
    default void onDisplayError(ErrorCause cause) {
        onError(cause);
    }

    @Override
    default void onDisplayCanceled(CancelCause cause) {
        onCanceled(cause);
    }
}
