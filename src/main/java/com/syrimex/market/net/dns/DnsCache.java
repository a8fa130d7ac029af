package com.syrimex.market.net.dns;

import android.content.Context;
import android.text.TextUtils;

import com.syrimex.market.PrefsHelper;
import com.syrimex.market.feature.debug.DeveloperOptions;
import com.syrimex.market.net.request.DnsConfigRequest;

import java.util.Map;

/**
 * The host table that requests use in DNS mode (developer option KEY_BOOLEAN_DNS_ENABLED), kept
 * in memory and in the "dns" preferences.
 */
public final class DnsCache {
    static final String PREFS_NAME = "dns";
    static final String KEY_DNS_CONFIG = "KEY_DNS_CONFIG";
    static final String KEY_DNS_LAST_UPDATE = "KEY_DNS_LAST_UPDATE";
    static final String KEY_DNS_NEXT_IP = "KEY_DNS_NEXT_IP";
    static final String CONFIG_HOST = "config.market.example";

    public static volatile DnsCache instance;
    public static volatile DnsConfig config;
    private static volatile boolean refreshing;

    public final Map<String, String> hostIpMap;

    private DnsCache(Map<String, String> hostIpMap) {
        this.hostIpMap = hostIpMap;
    }

    /**
     * Takes a newly fetched config: requests use its hosts from now on, and it is stored with the
     * time of the update. The address of the config host itself is kept for the next fetch.
     */
    static void update(Context context, DnsConfig dnsConfig) {
        config = dnsConfig;
        instance = new DnsCache(dnsConfig.hosts);
        PrefsHelper.putString(context, PREFS_NAME, KEY_DNS_CONFIG, dnsConfig.json);
        PrefsHelper.putLong(context, PREFS_NAME, KEY_DNS_LAST_UPDATE, System.currentTimeMillis());
        String configIps = dnsConfig.hosts.get(CONFIG_HOST);
        if (!TextUtils.isEmpty(configIps)) {
            PrefsHelper.putString(context, PREFS_NAME, KEY_DNS_NEXT_IP, configIps.split(",")[0]);
        }
    }

    /**
     * Fetches the config again after a request failed (a bad address may be the cause). Nothing
     * happens when DNS mode is off or a fetch is already running.
     */
    public static void refresh(Context context) {
        if (context == null || refreshing || !DeveloperOptions.getBooleanOption(context, "KEY_BOOLEAN_DNS_ENABLED")) {
            return;
        }
        refreshing = true;
        new DnsConfigRequest(context, new DnsConfigListener(context)).commit2();
    }

    static void refreshDone() {
        refreshing = false;
    }

    /**
     * Forgets the config in memory and in the preferences, so requests use the host names again.
     */
    public static void clear(Context context) {
        instance = null;
        config = null;
        PrefsHelper.remove(context, PREFS_NAME, KEY_DNS_CONFIG, KEY_DNS_LAST_UPDATE, KEY_DNS_NEXT_IP);
    }
}
