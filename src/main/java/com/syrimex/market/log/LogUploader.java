/*
 * Sends one batch of stat JSON synchronously. The bytes go Base64Util-encoded into a
 * SubmitLogRequest, and the calling thread waits until the request's listener reports success or
 * error.
 */
package com.syrimex.market.log;

import android.content.Context;

import com.selrovan.stat.LogDeliverer;
import com.syrimex.market.net.RequestError;
import com.syrimex.market.net.ResponseListener;
import com.syrimex.market.net.request.SubmitLogRequest;
import com.syrimex.market.util.Base64Util;

import java.util.concurrent.CountDownLatch;

final class LogUploader implements LogDeliverer {

    @Override
    public final boolean deliver(final Context context, byte[] jsonData, long timestamp) {
        // The result sits in a one-element array because the anonymous listener can only capture
        // effectively final locals. The latch's countDown happens before await returns, so the
        // listener's write is visible here.
        final boolean[] success = new boolean[1];
        final CountDownLatch downLatch = new CountDownLatch(1);
        new SubmitLogRequest(context, Base64Util.encode(jsonData), timestamp, new ResponseListener() {
            @Override
            public void onError(RequestError error) {
                success[0] = false;
                downLatch.countDown();
            }

            @Override
            public void onSuccess(Object data) {
                success[0] = true;
                downLatch.countDown();
            }
        }).commit2();
        // Block until the request reports back
        try {
            downLatch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
            // Restores the interrupt flag for the caller and reports the batch as not delivered.
            Thread.currentThread().interrupt();
            return false;
        }
        return success[0];
    }
}
