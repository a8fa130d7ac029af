package me.evdanor.sketch.shaper;

import android.graphics.Path;
import android.graphics.RectF;

/**
 * Stand-in for the image loader library's rounded-rectangle shape (me.evdanor.sketch.shaper.RoundRectImageShaper): one radius, or top-left, top-right, bottom-right, bottom-left. Written from this project's callers.
 */
public class RoundRectImageShaper extends ImageShaper {
    private final float[] radii;

    public RoundRectImageShaper(int radius) {
        this(radius, radius, radius, radius);
    }

    public RoundRectImageShaper(int topLeft, int topRight, float bottomRight, float bottomLeft) {
        radii = new float[]{topLeft, topLeft, topRight, topRight, bottomRight, bottomRight, bottomLeft, bottomLeft};
    }

    @Override
    protected Path path(int width, int height) {
        Path path = new Path();
        path.addRoundRect(new RectF(0, 0, width, height), radii, Path.Direction.CW);
        return path;
    }

    @Override
    public String key() {
        return "round" + radii[0] + "," + radii[2] + "," + radii[4] + "," + radii[6];
    }
}
