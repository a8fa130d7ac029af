package me.evdanor.sketch.drawable;

/**
 * Stand-in for the image loader library's image attributes handed to completion listeners (me.evdanor.sketch.drawable.ImageAttrs). Written from this project's callers.
 */
public class ImageAttrs {
    public final String uri;
    public final int width;
    public final int height;
    public final String mimeType;

    public ImageAttrs(String uri, int width, int height, String mimeType) {
        this.uri = uri;
        this.width = width;
        this.height = height;
        this.mimeType = mimeType;
    }
}
