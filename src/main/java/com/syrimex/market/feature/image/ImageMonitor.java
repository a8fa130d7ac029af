/*
 * Subclass of the image loader's monitor that overrides only the load-failure hook, writing a
 * warning log and sending an image_load_failed stat event.
 */
package com.syrimex.market.feature.image;

import android.content.Context;

import com.syrimex.market.log.StatFactory;
import com.syrimex.market.util.Logger;

/**
 * The image loader's monitor: each failed load is logged and reported as a stat event.
 */
final class ImageMonitor extends me.evdanor.sketch.SketchMonitor {
    private final Context context;

    ImageMonitor(Context context) {
        super(context);
        this.context = context.getApplicationContext();
    }

    @Override
    public String getName() {
        return "ImageMonitor";
    }

    @Override
    public void onLoadFailed(String uri, Throwable error) {
        Logger.warn("ImageMonitor", "load failed. " + uri + " " + error);
        // String.valueOf turns a null uri or error into the text "null", so the event always
        // carries both fields.
        StatFactory.createEventBuilder("image_load_failed").put("uri", String.valueOf(uri))
                .put("error", String.valueOf(error)).send(context);
    }
}
