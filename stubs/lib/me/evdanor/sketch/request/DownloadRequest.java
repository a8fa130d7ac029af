package me.evdanor.sketch.request;

import me.evdanor.sketch.Sketch;

/**
 * Stand-in for the image loader library's download request (me.evdanor.sketch.request.DownloadRequest): fetches
 * a URI into the disk cache (or into memory when options keeps it out of the cache) and reports to its
 * listener (DownloadListener) on the main thread. Written from this project's callers.
 */
public class DownloadRequest {
    /** Options of this request. */
    public final DownloadOptions options = new DownloadOptions();
    private final Sketch loader;
    private final String uri;
    private final DownloadListener listener;

    public DownloadRequest(Sketch loader, String uri, DownloadListener listener) {
        this.loader = loader;
        this.uri = uri;
        this.listener = listener;
    }

    /** Starts the download. */
    public void start() {
        if (listener != null) {
            listener.onStarted();
        }
        loader.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Sketch.Source source = loader.fetch(uri, options, options.diskCacheDisabled);
                    final DownloadResult result = source.file != null
                            ? new DownloadResult(new me.evdanor.sketch.cache.disk.DiskCacheEntry(source.file), null)
                            : new DownloadResult(null, source.bytes);
                    loader.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onCompleted(result);
                            }
                        }
                    });
                } catch (final Sketch.LoadException ex) {
                    loader.configuration.monitor.onLoadFailed(uri, ex);
                    loader.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onError(ex.cause);
                            }
                        }
                    });
                }
            }
        });
    }
}
