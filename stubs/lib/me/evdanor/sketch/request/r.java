package me.evdanor.sketch.request;

import me.evdanor.sketch.g_2;

/**
 * Stand-in for the image loader library's request helper (me.evdanor.sketch.request.RequestHelper). Written
 * from this project's callers.
 */
public class r {
    /** A load request of uri without a listener yet. */
    public static t b(g_2 loader, String uri) {
        return new t(loader, uri, null);
    }
}
