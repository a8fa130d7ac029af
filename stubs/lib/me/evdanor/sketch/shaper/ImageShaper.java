package me.evdanor.sketch.shaper;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

/**
 * Stand-in for the image loader library's image shape base: cuts a bitmap to a path (base of CircleImageShaper and RoundRectImageShaper). Written from this project's callers.
 */
public abstract class ImageShaper {
    protected abstract Path path(int width, int height);

    public Bitmap shape(Bitmap source) {
        int width = source.getWidth();
        int height = source.getHeight();
        Bitmap out = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas.drawPath(path(width, height), paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(source, new Rect(0, 0, width, height), new Rect(0, 0, width, height), paint);
        return out;
    }

    public String key() {
        return getClass().getName();
    }
}
