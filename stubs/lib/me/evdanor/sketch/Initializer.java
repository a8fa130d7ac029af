package me.evdanor.sketch;

import android.content.Context;

/**
 * Stand-in for the image loader library's configuration hook (me.evdanor.sketch.Initializer). The loader calls it once when it is created; the hook's class is named in the manifest's application meta-data SKETCH_INITIALIZER. Written from this project's callers.
 */
public interface Initializer {
    void onInitialize(Context context, Configuration configuration);
}
