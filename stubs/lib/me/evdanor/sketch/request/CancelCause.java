package me.evdanor.sketch.request;

/**
 * Stand-in for the image loader library's cancel cause (me.evdanor.sketch.request.CancelCause). Written from this project's callers.
 */
public enum CancelCause {
    BE_REPLACED_ON_NEW_REQUEST,
    NORMAL_CANCEL
}
