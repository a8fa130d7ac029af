package me.evdanor.sketch.request;

/**
 * Stand-in for the image loader library's error cause (me.evdanor.sketch.request.ErrorCause). Written from this project's callers.
 */
public enum ErrorCause {
    URI_INVALID,
    DOWNLOAD_FAIL,
    DOWNLOAD_PAUSED,
    DECODE_FAIL
}
