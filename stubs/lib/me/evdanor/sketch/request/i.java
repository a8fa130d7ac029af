package me.evdanor.sketch.request;

/**
 * Stand-in for the image loader library's download listener (me.evdanor.sketch.request.DownloadListener), called on the main thread. Written from this project's callers.
 */
public interface i {
    void a();

    void a(m result);

    void a(ErrorCause cause);

    void a(CancelCause cause);
}
