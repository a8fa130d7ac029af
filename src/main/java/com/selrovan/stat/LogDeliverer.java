/*
 * Contract that takes a context, a log byte array and a preferences id, returning a boolean.
 */
package com.selrovan.stat;

import android.content.Context;

public interface LogDeliverer {
    boolean deliver(Context context, byte[] logData, long preferencesId);
}
