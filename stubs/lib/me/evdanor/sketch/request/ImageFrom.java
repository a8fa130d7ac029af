package me.evdanor.sketch.request;

/**
 * Stand-in for the image loader library's image source (me.evdanor.sketch.request.ImageFrom). Written from this project's callers.
 */
public enum ImageFrom {
    NETWORK,
    DISK_CACHE,
    LOCAL,
    MEMORY_CACHE
}
