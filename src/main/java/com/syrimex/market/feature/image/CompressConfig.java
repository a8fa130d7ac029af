/*
 * Holds the size limits for turning a Bitmap into JPEG bytes, and the limits can be passed through
 * an Android Parcel. The three create methods fix the presets. compressToJpeg scales or copies the
 * bitmap, then encodes it at falling quality until the bytes fit maxSize, and returns null when no
 * quality fits.
 */
package com.syrimex.market.feature.image;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.ByteArrayOutputStream;

import me.evdanor.sketch.util.SketchUtils;

public final class CompressConfig implements Parcelable {

    public float aspectRatio;
    /**
     * maxWidth and maxHeight serve twice: their product is the pixel-count threshold for scaling,
     * and they are the exact output size when scaling happens.
     */
    private int maxWidth;
    private int maxHeight;
    /**
     * Upper bound in bytes on the JPEG that compressToJpeg returns.
     */
    private int maxSize;

    private CompressConfig(float aspectRatio, int maxWidth, int maxHeight, int maxSize) {
        this.aspectRatio = aspectRatio;
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
        this.maxSize = maxSize;
    }

    /**
     * Reads the float and then three ints in the same order writeToParcel writes them; changing
     * the order on one side only would mix up the values.
     */
    protected CompressConfig(Parcel in) {
        this.aspectRatio = in.readFloat();
        this.maxWidth = in.readInt();
        this.maxHeight = in.readInt();
        this.maxSize = in.readInt();
    }

    public static CompressConfig createLarge() {
        // 1.7142857 equals 1200 / 700, and the size cap is 100 * 1024 = 102400 bytes.
        return new CompressConfig(1.7142857f, 1200, 700, 100 * 1024);
    }

    public static CompressConfig createMedium() {
        // The medium preset caps 512 x 512 output at 36864 bytes; the small one caps 256 x 256 at
        // 32768.
        return new CompressConfig(1.0f, 512, 512, 36 * 1024);
    }

    public static CompressConfig createSmall() {
        return new CompressConfig(1.0f, 256, 256, 32 * 1024);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(this.aspectRatio);
        dest.writeInt(this.maxWidth);
        dest.writeInt(this.maxHeight);
        dest.writeInt(this.maxSize);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<CompressConfig> CREATOR = new Parcelable.Creator<CompressConfig>() {
        @Override
        public CompressConfig createFromParcel(Parcel source) {
            return new CompressConfig(source);
        }

        @Override
        public CompressConfig[] newArray(int size) {
            return new CompressConfig[size];
        }
    };

    public byte[] compressToJpeg(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }

        // resize the width and height
        Bitmap srcBitmap;
        // When SketchUtils.getPixelCount(bitmap) exceeds maxWidth * maxHeight (1200 * 700 = 840000
        // for the large config), the bitmap is scaled to exactly those bounds. Otherwise it is
        // copied as RGB_565.
        if (SketchUtils.getPixelCount(bitmap) > (maxWidth * maxHeight)) {
            // The target ignores the source's shape, so under the large preset a 2000 x 1000
            // bitmap becomes 1200 x 700.
            srcBitmap = Bitmap.createScaledBitmap(bitmap, maxWidth, maxHeight, true);
        } else {
            srcBitmap = bitmap.copy(Bitmap.Config.RGB_565, false);
        }

        // compress to jpeg, lowering the quality until the size limit is met
        int quality = 100;
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        do {
            srcBitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream);
            // The first quality whose output fits wins, so the result is the highest quality in
            // the sequence that stays under maxSize.
            if (outputStream.size() <= maxSize) {
                break;
            }

            // Quality runs 100, 90, ..., 10, then 5, 4, 3, 2, 1, which gives at most 15 encodes.
            // If quality 1 still fails, quality drops to 0 and the loop ends without another
            // encode.
            if (quality > 10) {
                quality -= 10;
            } else if (quality > 5) {
                quality -= 5;
            } else if (quality > 0) {
                quality--;
            }
            // compress appends to the stream, so the stream is emptied before each retry;
            // otherwise the sizes would add up. After the last failing try, this also leaves the
            // stream empty.
            outputStream.reset();
        } while (quality > 0);

        // Frees only a bitmap that differs from the caller's, so the argument stays usable after
        // the call.
        if (srcBitmap != bitmap) {
            srcBitmap.recycle();
        }

        // Empty output means even quality 1 exceeded maxSize, and that case is reported as null.
        return outputStream.size() > 0 ? outputStream.toByteArray() : null;
    }
}
