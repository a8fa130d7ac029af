/*
 * Wraps a listener so a successful main tab response is first applied to TabConfigManager, which
 * stores it and keeps it in memory, and only then forwarded; errors pass straight through.
 */
package com.syrimex.market.feature;


import com.syrimex.market.net.RequestError;
import com.syrimex.market.net.ResponseListener;
import com.syrimex.market.net.response.MainTabConfig;

final public class MainTabRefreshCallback extends ResponseListener {
    final TabConfigManager tabConfigManager;
    final ResponseListener listener;

    public MainTabRefreshCallback(TabConfigManager tabConfigManager, ResponseListener listener) {
        this.tabConfigManager = tabConfigManager;
        this.listener = listener;
    }

    @Override
    public void onSuccess(Object response) {
        // The response is cast to MainTabConfig, so this callback suits only requests whose
        // success payload is that type.
        MainTabConfig tabConfig = (MainTabConfig) response;
        tabConfigManager.applyMainTabConfig(tabConfig);
        listener.onSuccess(tabConfig);
    }

    @Override
    public void onError(RequestError error) {
        listener.onError(error);
    }
}
