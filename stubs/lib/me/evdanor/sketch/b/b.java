package me.evdanor.sketch.b;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * Stand-in for the image loader library's plain displayer (me.evdanor.sketch.display.DefaultImageDisplayer): shows the image at once. Written from this project's callers.
 */
public class b implements a {
    public b() {
    }

    public b(byte unused) {
    }

    @Override
    public void a(ImageView view, Drawable drawable) {
        view.clearAnimation();
        view.setImageDrawable(drawable);
    }
}
