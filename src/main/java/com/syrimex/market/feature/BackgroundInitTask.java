package com.syrimex.market.feature;

import android.content.Context;

import com.syrimex.market.AppInitializer;
import com.syrimex.market.net.RequestError;
import com.syrimex.market.net.ResponseListener;
import com.syrimex.market.net.request.MainTabListRequest;
import com.syrimex.market.net.request.SecTabConfigRequest;

/**
 * Start-up work that needs no page, run once per process on its own thread from the splash: the
 * channel backup and a refresh of the tab configurations from the server.
 */
public final class BackgroundInitTask implements Runnable {
    private final Context context;

    public BackgroundInitTask(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public void run() {
        if (AppInitializer.isInitialized(context)) {
            return;
        }
        AppInitializer.markInitialized();
        new ChannelBackupTask(context).run();

        TabConfigManager tabConfigManager = TabConfigManager.getInstance(context);
        ResponseListener ignored = new ResponseListener() {
            @Override
            public void onError(RequestError error) {
            }

            @Override
            public void onSuccess(Object object) {
            }
        };
        new MainTabListRequest(context, new MainTabRefreshCallback(tabConfigManager, ignored)).commit2();
        new SecTabConfigRequest(context, new SecTabRefreshCallback(tabConfigManager, ignored)).commit2();
    }
}
