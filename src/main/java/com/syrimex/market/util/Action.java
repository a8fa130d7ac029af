/*
 * A single no-argument callback, invoked when some work has completed.
 */
package com.syrimex.market.util;

public interface Action {
    void onComplete();
}
