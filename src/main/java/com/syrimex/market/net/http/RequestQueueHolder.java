/*
 * Owns one process-wide Volley RequestQueue, created and started on the first enqueue and used by
 * every later enqueue and cancel. The queue pairs a disk cache under the context's cache
 * directory, sized from the memory-size configuration, with a HurlStack-backed network that
 * borrows buffers from a shared pool. cancelByTag only flags matching requests, and ApiRequest
 * then drops their results.
 */
package com.syrimex.market.net.http;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.ByteArrayPool;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.syrimex.market.AppInitializer;
import com.syrimex.market.util.TransferBufferPool;

import java.io.File;

public final class RequestQueueHolder {
    /**
     * Eager singleton; only its queue is created lazily.
     */
    private static final RequestQueueHolder instance = new RequestQueueHolder();

    private RequestQueue requestQueue;

    private RequestQueueHolder() {
    }

    /**
     * Only the first call's context matters, because it supplies the cache directory when the
     * queue is built; later contexts are ignored.
     */
    public static void enqueue(Context context, Request request) {
        instance.getOrCreateQueue(context).add(request);
    }

    /**
     * Flags the queued requests whose tag is the given owner id as canceled. It does nothing before
     * the first enqueue, and a null tag matches no request.
     */
    public static void cancelByTag(final String tag) {
        if (instance.requestQueue != null) {
            RequestQueue.RequestFilter filter = new RequestQueue.RequestFilter() {
                public boolean apply(Request<?> request) {
                    return request.getTag() != null
                            && request.getTag().equals(tag);
                }
            };
            // ApiRequest checks the canceled flag and then delivers neither a response nor an
            // error.
            instance.requestQueue.cancelAll(filter);
        }
    }

    private RequestQueue getOrCreateQueue(Context context) {
        // Double-checked creation, so that only one thread builds and starts the queue.
        if (requestQueue == null) {
            synchronized (this) {
                if (requestQueue == null) {
                    // The config value is in megabytes, e.g. "10" gives 10 × 1024 × 1024 =
                    // 10485760 bytes; a non-numeric value makes Integer.parseInt throw
                    // NumberFormatException out of enqueue.
                    int diskCacheSize = Integer.parseInt(AppInitializer.memorySizeType.getConfig("default_disk_request_buffer_size")) * 1024 * 1024;
                    ByteArrayPool scratch = TransferBufferPool.getPool();
                    File file = new File(context.getCacheDir(), "volley");
                    HurlStack entryFactory = new HurlStack();
                    BasicNetwork cache = new BasicNetwork(entryFactory, scratch);
                    // A negative size falls back to DiskBasedCache's own default limit; zero or
                    // more is used as the byte limit.
                    RequestQueue queue = diskCacheSize < 0 ?
                            new RequestQueue(new DiskBasedCache(file), cache) : new RequestQueue(new DiskBasedCache(file,
                            diskCacheSize), cache);
                    // start() launches the cache and network dispatcher threads, which take
                    // requests added from then on.
                    queue.start();
                    requestQueue = queue;
                }
            }
        }
        return requestQueue;
    }
}
