package com.syrimex.market.feature.image;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import me.evdanor.sketch.process.ImageProcessor;

/**
 * Night mode image processor: runs the wrapped processor, then darkens the result so images do
 * not glare on a dark screen. SelroVanImageView wraps a view's processor in it while night mode
 * is on and unwraps it (delegate) when night mode is off.
 */
public final class NightImageProcessor extends ImageProcessor {

    public final ImageProcessor delegate;

    public NightImageProcessor(ImageProcessor delegate) {
        this.delegate = delegate;
    }

    @Override
    public Bitmap process(Bitmap bitmap) {
        Bitmap source = delegate != null ? delegate.process(bitmap) : bitmap;
        if (source == null) {
            return null;
        }
        Bitmap result = source.isMutable() ? source : source.copy(Bitmap.Config.ARGB_8888, true);
        if (result == null) {
            return source;
        }
        new Canvas(result).drawColor(Color.argb(0x66, 0, 0, 0));
        return result;
    }

    @Override
    public String key() {
        return "Night(" + (delegate != null ? delegate.key() : "") + ")";
    }
}
