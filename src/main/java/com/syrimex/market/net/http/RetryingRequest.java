/*
 * Base for the app's Volley requests, with no Volley error listener, no response caching, and a
 * retry policy of a 7-second first timeout, up to 3 retries and a backoff of 2.5.
 */
package com.syrimex.market.net.http;

import com.android.volley.Request;

public abstract class RetryingRequest<T> extends Request<T> {
    // 首次超时时间
    protected static final int SOCKET_TIMEOUT_MS = 7 * 1000;
    // 远程最多重试3次
    protected static final int REMOTE_REQUEST_MAX_RETRIES = 3;

    public RetryingRequest(int method, String url) {
        super(method, url, null);
        // Each retry grows the timeout by 2.5 times itself: 7000, 24500, 85750, then 300125 ms.
        setRetryPolicy(new com.android.volley.DefaultRetryPolicy(SOCKET_TIMEOUT_MS,
                REMOTE_REQUEST_MAX_RETRIES,
                2.5F));
        setShouldCache(false);
    }
}
