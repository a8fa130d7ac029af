/*
 * Declares two no-argument callbacks, onLoadStart and onFinish.
 */
package com.syrimex.market.feature.xpk;

public interface ExportListener {
    void onLoadStart();

    void onFinish();
}
