package me.evdanor.sketch.request;

import android.graphics.Bitmap;

/**
 * Stand-in for the image loader library's load result (me.evdanor.sketch.request.LoadResult). Written from this project's callers.
 */
public class LoadResult {
    public Bitmap bitmap;
    public ImageFrom from;

    public LoadResult(Bitmap bitmap, ImageFrom from) {
        this.bitmap = bitmap;
        this.from = from;
    }
}
