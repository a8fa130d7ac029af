package me.evdanor.sketch.request;

import android.graphics.Bitmap;

import me.evdanor.sketch.g_2;

/**
 * Stand-in for the image loader library's load request (me.evdanor.sketch.request.LoadRequest): decodes a URI
 * to a Bitmap and hands it to its listener (LoadListener), on the main thread, or on the calling thread when
 * synchronous is set. Written from this project's callers.
 */
public class t {
    /** True runs the request on the calling thread. */
    public boolean a_3;
    /** The listener. */
    public u b;
    private final g_2 loader;
    private final String uri;
    private final e options = new e();

    public t(g_2 loader, String uri, u listener) {
        this.loader = loader;
        this.uri = uri;
        this.b = listener;
    }

    public t a(RequestLevel level) {
        options.a(level);
        return this;
    }

    /** Starts the request. */
    public void a() {
        final boolean sync = a_3;
        if (b != null) {
            b.a();
        }
        Runnable work = new Runnable() {
            @Override
            public void run() {
                ImageFrom[] from = new ImageFrom[1];
                try {
                    Bitmap bitmap = loader.load(uri, options, 0, 0, from);
                    deliver(sync, new x(bitmap, from[0]), null);
                } catch (g_2.LoadException ex) {
                    loader.a.q.a(uri, ex);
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

    private void deliver(boolean sync, final x result, final ErrorCause cause) {
        Runnable report = new Runnable() {
            @Override
            public void run() {
                if (b == null) {
                    return;
                }
                if (result != null) {
                    b.a(result);
                } else {
                    b.a(cause);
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
