/*
 * Declares a check that reports whether it is available, plus a callback for when the check
 * finishes.
 */
package com.syrimex.market.feature.diagnostics;

public interface Checkable {
    boolean isAvailable();

    interface ResultCallback {
        void onCheckFinished(Checkable check);
    }
}
