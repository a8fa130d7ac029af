package me.evdanor.sketch.display;

import android.graphics.drawable.Drawable;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

/**
 * Stand-in for the image loader library's fade-in displayer (me.evdanor.sketch.display.FadeInImageDisplayer). Written from this project's callers.
 */
public class FadeInImageDisplayer implements ImageDisplayer {
    public FadeInImageDisplayer() {
    }

    public FadeInImageDisplayer(byte unused) {
    }

    @Override
    public void display(ImageView view, Drawable drawable) {
        view.clearAnimation();
        view.setImageDrawable(drawable);
        AlphaAnimation fade = new AlphaAnimation(0f, 1f);
        fade.setDuration(400);
        view.startAnimation(fade);
    }
}
