package me.evdanor.sketch.util;

import android.graphics.Bitmap;
import android.os.Looper;

/**
 * Stand-in for the image loader library's utility class (me.evdanor.sketch.util.SketchUtils). Written from this project's callers.
 */
public class SketchUtils {
    /** True on the main thread. */
    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /** Pixel count of a bitmap. */
    public static int getPixelCount(Bitmap bitmap) {
        return bitmap == null ? 0 : bitmap.getWidth() * bitmap.getHeight();
    }
}
