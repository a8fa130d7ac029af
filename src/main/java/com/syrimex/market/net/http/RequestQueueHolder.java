package com.syrimex.market.net.http;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.a.f;
import com.android.volley.h;
import com.syrimex.market.AppInitializer;
import com.syrimex.market.util.TransferBufferPool;

import java.io.File;
import java.util.Iterator;

public final class RequestQueueHolder {
    private static final RequestQueueHolder instance = new RequestQueueHolder();

    private h requestQueue;

    private RequestQueueHolder() {
    }

    public static void enqueue(Context context, Request request) {
        // The queue is created on the first enqueue. Only that first context's cache directory is
        // used.
        instance.getOrCreateQueue(context).a(request);
    }

    /**
     * Only flags matching requests as canceled, while holding the lock on the queue's set, and
     * removes nothing. It does nothing before the first enqueue, and a null tag matches no
     * request.
     */
    public static void cancelByTag(final String tag) {
        if (instance.requestQueue != null) {
            h.a filter = new h.a() {
                public boolean a(Request<?> request) {
                    return request.k != null
                            && request.k.equals(tag);
                }
            };
            h requestQueue = instance.requestQueue;
            synchronized (requestQueue.a) {
                Iterator<Request<?>> iterator = requestQueue.a.iterator();
                while (iterator.hasNext()) {
                    Request<?> request = iterator.next();
                    if (filter.a(request)) {
                        // ApiRequest checks this flag and then delivers neither a response nor an
                        // error.
                        request.g = true;
                    }
                }
            }
        }
    }

    private h getOrCreateQueue(Context context) {
        if (requestQueue == null) {
            synchronized (this) {
                if (requestQueue == null) {
                    // The config value is in megabytes, so "10" gives 10485760 bytes. It must stay
                    // below 2048 to fit an int. A negative value selects the constructor without a
                    // size.
                    int diskCacheSize = Integer.parseInt(AppInitializer.memorySizeType.getConfig("default_disk_request_buffer_size")) * 1024 * 1024;
                    com.android.volley.a.b scratch = TransferBufferPool.getPool();
                    File file = new File(context.getCacheDir(), "volley");
                    f entryFactory = new f();
                    com.android.volley.a.a cache = new com.android.volley.a.a(entryFactory, scratch);
                    h queue = diskCacheSize < 0 ?
                            new h(new com.android.volley.a.c(file), cache, (byte) 0) : new h(new com.android.volley.a.c(file,
                            diskCacheSize), cache, (byte) 0);
                    queue.a();
                    requestQueue = queue;
                }
            }
        }
        return requestQueue;
    }
}
