package me.evdanor.sketch.request;

/**
 * Stand-in for the image loader library's request level (me.evdanor.sketch.request.RequestLevel): NET lets a request download even while downloads are held back. Written from this project's callers.
 */
public enum RequestLevel {
    NET,
    LOCAL,
    MEMORY
}
