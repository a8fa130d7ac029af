/*
 * Wraps a listener so a successful second tab response is first applied to TabConfigManager, which
 * stores it and keeps it in memory, and only then forwarded; errors pass straight through.
 */
package com.syrimex.market.feature;

import com.syrimex.market.net.RequestError;
import com.syrimex.market.net.ResponseListener;
import com.syrimex.market.net.response.ActivityPeriod;

final public class SecTabRefreshCallback extends ResponseListener {
    final TabConfigManager tabConfigManager;
    final ResponseListener listener;

    public SecTabRefreshCallback(TabConfigManager tabConfigManager, ResponseListener listener) {
        this.tabConfigManager = tabConfigManager;
        this.listener = listener;
    }

    @Override
    public void onSuccess(Object response) {
        // The response is cast to ActivityPeriod, so this callback suits only requests whose
        // success payload is that type.
        ActivityPeriod tabConfig = (ActivityPeriod) response;
        tabConfigManager.applySecTabConfig(tabConfig);
        listener.onSuccess(tabConfig);
    }

    @Override
    public void onError(RequestError error) {
        listener.onError(error);
    }
}
