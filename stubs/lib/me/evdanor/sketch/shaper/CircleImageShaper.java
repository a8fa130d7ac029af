package me.evdanor.sketch.shaper;

import android.graphics.Path;

/**
 * Stand-in for the image loader library's circle shape (me.evdanor.sketch.shaper.CircleImageShaper). Written from this project's callers.
 */
public class CircleImageShaper extends ImageShaper {
    @Override
    protected Path path(int width, int height) {
        Path path = new Path();
        path.addCircle(width / 2f, height / 2f, Math.min(width, height) / 2f, Path.Direction.CW);
        return path;
    }
}
