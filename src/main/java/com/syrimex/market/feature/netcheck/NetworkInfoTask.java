/*
 * Fills one null-safe JSON object in three separate steps: connection details from
 * ConnectivityManager, then the non-loopback interface addresses, then a lookup of the API base
 * URL's host. Errors in the address listing are only logged, and a failed host lookup is stored as
 * text, so neither changes the status; only the connection flag decides it.
 */
package com.syrimex.market.feature.netcheck;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.syrimex.market.net.ApiUrls;
import com.syrimex.market.net.NullSafeJsonObject;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Probes the device's network: the active connection (type, subtype, state), the local
 * addresses and the API server's address as the system resolves it. Status 0 when connected.
 */
public final class NetworkInfoTask extends ProbeTask {
    private final Context context;

    public NetworkInfoTask(Context context) {
        // Prefers the application context and falls back to the given one when that is null; the
        // context is only used for the system service and ApiUrls.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    @Override
    protected NetInfo probe() throws Exception {
        JSONObject json = new NullSafeJsonObject();
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager counts as no active network: connected is false and no
        // type fields are written.
        NetworkInfo active = manager != null ? manager.getActiveNetworkInfo() : null;
        boolean connected = active != null && active.isConnected();
        json.put("connected", connected);
        if (active != null) {
            json.put("type", active.getTypeName());
            json.put("subtype", active.getSubtypeName());
            json.put("state", String.valueOf(active.getState()));
            json.put("extra", active.getExtraInfo());
            json.put("roaming", active.isRoaming());
        }

        JSONArray localAddresses = new JSONArray();
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (!address.isLoopbackAddress()) {
                        localAddresses.put(networkInterface.getName() + " " + address.getHostAddress());
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        json.put("localAddresses", localAddresses);

        String apiUrl = ApiUrls.getBaseUrl(context);
        json.put("apiUrl", apiUrl);
        String apiHost = android.net.Uri.parse(apiUrl).getHost();
        try {
            // A failed lookup is stored as text instead of an address, so the probe still returns.
            json.put("apiHostAddress", InetAddress.getByName(apiHost).getHostAddress());
        } catch (Exception e) {
            json.put("apiHostAddress", "unresolved: " + e.getMessage());
        }
        // Status 1 whenever there is no connection, even if the API host resolved.
        return new NetInfo(json, connected ? 0 : 1);
    }
}
