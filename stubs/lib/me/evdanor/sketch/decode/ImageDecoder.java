package me.evdanor.sketch.decode;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the image loader library's decoder (me.evdanor.sketch.decode.ImageDecoder): holds the decode helpers tried before BitmapFactory. Written from this project's callers.
 */
public class ImageDecoder {
    /** Decode helpers; those that are a DecodeHelper are asked first. */
    public List decodeHelpers = new ArrayList();

    /** A helper that decodes some URIs itself. */
    public interface DecodeHelper {
        /** Returns the bitmap for uri, or null to leave it to BitmapFactory. */
        android.graphics.Bitmap decode(android.content.Context context, String uri, android.graphics.BitmapFactory.Options options);
    }
}
