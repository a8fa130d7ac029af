package me.evdanor.sketch.request;

import android.graphics.Bitmap;

import me.evdanor.sketch.Sketch;

/**
 * Stand-in for the image loader library's load request (me.evdanor.sketch.request.LoadRequest): decodes a URI
 * to a Bitmap and hands it to its listener (LoadListener), on the main thread, or on the calling thread when
 * synchronous is set. Written from this project's callers.
 */
public class LoadRequest {
    /** True runs the request on the calling thread. */
    public boolean synchronous;
    /** The listener. */
    public LoadListener listener;
    private final Sketch loader;
    private final String uri;
    private final DisplayOptions options = new DisplayOptions();

    public LoadRequest(Sketch loader, String uri, LoadListener listener) {
        this.loader = loader;
        this.uri = uri;
        this.listener = listener;
    }

    public LoadRequest setRequestLevel(RequestLevel level) {
        options.setRequestLevel(level);
        return this;
    }

    /** Starts the request. */
    public void start() {
        final boolean sync = synchronous;
        if (listener != null) {
            listener.onStarted();
        }
        Runnable work = new Runnable() {
            @Override
            public void run() {
                ImageFrom[] from = new ImageFrom[1];
                try {
                    Bitmap bitmap = loader.load(uri, options, 0, 0, from);
                    deliver(sync, new LoadResult(bitmap, from[0]), null);
                } catch (Sketch.LoadException ex) {
                    loader.configuration.monitor.onLoadFailed(uri, ex);
                    deliver(sync, null, ex.cause);
                }
            }
        };
        if (sync) {
            work.run();
        } else {
            loader.execute(work);
        }
    }

    private void deliver(boolean sync, final LoadResult result, final ErrorCause cause) {
        Runnable report = new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (result != null) {
                    listener.onCompleted(result);
                } else {
                    listener.onError(cause);
                }
            }
        };
        if (sync) {
            report.run();
        } else {
            loader.post(report);
        }
    }
}
