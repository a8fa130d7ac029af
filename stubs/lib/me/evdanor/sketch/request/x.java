package me.evdanor.sketch.request;

import android.graphics.Bitmap;

/**
 * Stand-in for the image loader library's load result (me.evdanor.sketch.request.LoadResult). Written from this project's callers.
 */
public class x {
    public Bitmap a;
    public ImageFrom from;

    public x(Bitmap bitmap, ImageFrom from) {
        this.a = bitmap;
        this.from = from;
    }
}
