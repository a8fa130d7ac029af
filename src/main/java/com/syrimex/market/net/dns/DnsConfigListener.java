/*
 * Callback of the request that DnsCache.refresh starts; both outcomes clear the refreshing flag,
 * so a later refresh can run.
 */
package com.syrimex.market.net.dns;

import android.content.Context;

import com.syrimex.market.net.RequestError;
import com.syrimex.market.net.ResponseListener;

/**
 * Puts a fetched DNS config into DnsCache.
 */
public final class DnsConfigListener extends ResponseListener<DnsConfig> {
    private final Context context;

    public DnsConfigListener(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public void onSuccess(DnsConfig config) {
        // Cleared before the null check, so an empty config still ends the refresh and the old
        // table stays in use.
        DnsCache.refreshDone();
        if (config != null) {
            DnsCache.update(context, config);
        }
    }

    @Override
    public void onError(RequestError error) {
        DnsCache.refreshDone();
    }
}
