package me.evdanor.sketch.request;

/**
 * Stand-in for the image loader library's download listener (me.evdanor.sketch.request.DownloadListener), called on the main thread. Written from this project's callers.
 */
public interface DownloadListener {
    void onStarted();

    void onCompleted(DownloadResult result);

    void onError(ErrorCause cause);

    void onCanceled(CancelCause cause);
}
