package me.evdanor.sketch.process;

import android.graphics.Bitmap;

/**
 * Stand-in for the image loader library's image processor base (me.evdanor.sketch.process.ImageProcessor): turns a decoded bitmap into the one shown. Written from this project's callers.
 */
public class ImageProcessor {
    /** Returns the processed bitmap (this base returns it unchanged). */
    public Bitmap process(Bitmap bitmap) {
        return bitmap;
    }

    /** Part of the memory-cache key. */
    public String key() {
        return getClass().getName();
    }
}
