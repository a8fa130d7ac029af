package me.evdanor.sketch.display;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * Stand-in for the image loader library's image displayer base: how a loaded drawable appears on its view. Written from this project's callers.
 */
public interface ImageDisplayer {
    void display(ImageView view, Drawable drawable);
}
