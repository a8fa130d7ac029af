package me.evdanor.sketch.display;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * Stand-in for the image loader library's plain displayer (me.evdanor.sketch.display.DefaultImageDisplayer): shows the image at once. Written from this project's callers.
 */
public class DefaultImageDisplayer implements ImageDisplayer {
    public DefaultImageDisplayer() {
    }

    public DefaultImageDisplayer(byte unused) {
    }

    @Override
    public void display(ImageView view, Drawable drawable) {
        view.clearAnimation();
        view.setImageDrawable(drawable);
    }
}
