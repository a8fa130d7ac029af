package me.evdanor.sketch.request;

import me.evdanor.sketch.Sketch;

/**
 * Stand-in for the image loader library's request helper (me.evdanor.sketch.request.RequestHelper). Written
 * from this project's callers.
 */
public class RequestHelper {
    /** A load request of uri without a listener yet. */
    public static LoadRequest newLoadRequest(Sketch loader, String uri) {
        return new LoadRequest(loader, uri, null);
    }
}
