package me.evdanor.sketch.request;

/**
 * Stand-in for the image loader library's load listener (me.evdanor.sketch.request.LoadListener), called on the main thread, or on the calling thread for a synchronous request. Written from this project's callers.
 */
public interface LoadListener {
    void onStarted();

    void onCompleted(LoadResult result);

    void onError(ErrorCause cause);

    void onCanceled(CancelCause cause);
}
