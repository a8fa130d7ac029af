package me.evdanor.sketch.request;

import me.evdanor.sketch.g_2;

/**
 * Stand-in for the image loader library's download request (me.evdanor.sketch.request.DownloadRequest): fetches
 * a URI into the disk cache (or into memory when options keeps it out of the cache) and reports to its
 * listener (DownloadListener) on the main thread. Written from this project's callers.
 */
public class h {
    /** Options of this request. */
    public final j a_3 = new j();
    private final g_2 loader;
    private final String uri;
    private final i listener;

    public h(g_2 loader, String uri, i listener) {
        this.loader = loader;
        this.uri = uri;
        this.listener = listener;
    }

    /** Starts the download. */
    public void a() {
        if (listener != null) {
            listener.a();
        }
        loader.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    g_2.Source source = loader.fetch(uri, a_3, a_3.diskCacheDisabled);
                    final m result = source.file != null
                            ? new m(new me.evdanor.sketch.a.c.b(source.file), null)
                            : new m(null, source.bytes);
                    loader.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.a(result);
                            }
                        }
                    });
                } catch (final g_2.LoadException ex) {
                    loader.a.q.a(uri, ex);
                    loader.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.a(ex.cause);
                            }
                        }
                    });
                }
            }
        });
    }
}
