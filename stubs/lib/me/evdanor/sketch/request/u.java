package me.evdanor.sketch.request;

/**
 * Stand-in for the image loader library's load listener (me.evdanor.sketch.request.LoadListener), called on the main thread, or on the calling thread for a synchronous request. Written from this project's callers.
 */
public interface u {
    void a();

    void a(x result);

    void a(ErrorCause cause);

    void a(CancelCause cause);
}
