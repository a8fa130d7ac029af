/*
 * Turns a bitmap into JPEG bytes for upload. Anything wider than 720 pixels is first narrowed to
 * that width, then the JPEG quality is lowered until the output is at most 128 KB. A null bitmap
 * gives null, which ImageUploader treats as a failed upload.
 */
package com.syrimex.market.feature.comment;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

final class BitmapCompressor {

    static byte[] toJpegBytes(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }

        Bitmap dst;
        if (bitmap.getWidth() > 720) {
            // Keeps the aspect ratio: a 1440 by 1080 bitmap gives 1080 / 1440 * 720 = 540, so the
            // result is 720 by 540.
            int h = (int) ((float) bitmap.getHeight() / bitmap.getWidth() * 720f);
            dst = Bitmap.createScaledBitmap(bitmap, 720, h, true);
        } else {
            dst = bitmap.copy(Bitmap.Config.RGB_565, false);
        }

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int quality = 100;
        dst.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        // Lower the JPEG quality until the data fits in 128 KB
        while (quality > 0) {
            if (baos.toByteArray().length <= 128 * 1024) {
                break;
            }
            // Quality falls by 10 down to 10, then to 5, then by 1 to 0; if even quality 0 is over
            // 128 KB, that output is returned anyway.
            if (quality > 10) {
                quality -= 10;
            } else if (quality > 5) {
                quality -= 5;
            } else if (quality > 0) {
                quality -= 1;
            }
            baos.reset();
            dst.compress(Bitmap.CompressFormat.JPEG, quality, baos);
            if (baos.toByteArray().length <= 128 * 1024) {
                break;
            }
        }
        if (dst != null && !dst.isRecycled()) {
            dst.recycle();
        }
        byte[] data = baos.toByteArray();
        try {
            baos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        System.out.println("data-->" + data.length);
        return data;
    }
}
