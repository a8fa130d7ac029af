package me.evdanor.sketch.process;

import android.graphics.Bitmap;
import android.graphics.Canvas;

/**
 * Stand-in for the image loader library's colour-mask processor (me.evdanor.sketch.process.MaskImageProcessor). Written from this project's callers.
 */
public class MaskImageProcessor extends ImageProcessor {
    private final int maskColor;

    public MaskImageProcessor(int maskColor) {
        this.maskColor = maskColor;
    }

    @Override
    public Bitmap process(Bitmap bitmap) {
        Bitmap out = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        new Canvas(out).drawColor(maskColor);
        return out;
    }

    @Override
    public String key() {
        return "mask" + Integer.toHexString(maskColor);
    }
}
