/*
 * Crops a bitmap to a circle by drawing its largest centred square through a shader into a new
 * square bitmap, clipped by the drawn circle.
 */
package com.syrimex.market.util;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

/**
 * Bitmap shaping for small pictures such as avatars in notifications.
 */
public final class BitmapUtils {

    /**
     * The bitmap cut to a circle from its centre square; null stays null.
     */
    public static Bitmap transform(Bitmap source) {
        if (source == null) {
            return null;
        }
        // The result's side is the shorter edge, so a 200x100 source gives 100.
        int size = Math.min(source.getWidth(), source.getHeight());
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        // Only a non-square source needs shifting: for 200x100 the shader moves by -50 in x and 0
        // in y, so the middle square lands at the origin.
        if (source.getWidth() != size || source.getHeight() != size) {
            android.graphics.Matrix matrix = new android.graphics.Matrix();
            matrix.setTranslate(-(source.getWidth() - size) / 2f, -(source.getHeight() - size) / 2f);
            shader.setLocalMatrix(matrix);
        }
        paint.setShader(shader);
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        return output;
    }
}
