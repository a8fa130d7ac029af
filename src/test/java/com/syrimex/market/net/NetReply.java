package com.syrimex.market.net;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.syrimex.market.start.ProgramStart;

/** Test side: a listener that keeps what the request delivers, and waits for it on the main looper. */
public class NetReply<T> extends ResponseListener<T> {
    public T result;
    public RequestError error;
    private boolean done;

    @Override
    public void onSuccess(T object) {
        result = object;
        done = true;
    }

    @Override
    public void onError(RequestError requestError) {
        error = requestError;
        done = true;
    }

    /** Runs the main looper until the request answered (at most ProgramStart.BOUND_MILLIS); returns this. */
    public NetReply<T> await() throws InterruptedException {
        long end = System.currentTimeMillis() + ProgramStart.BOUND_MILLIS;
        while (!done && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        if (!done) {
            throw new AssertionError("no answer from the request");
        }
        return this;
    }

    /** The delivered result, failing with the request's error message if it failed. */
    public T get() throws InterruptedException {
        await();
        if (error != null) {
            throw new AssertionError("request failed: " + error.message);
        }
        return result;
    }
}
