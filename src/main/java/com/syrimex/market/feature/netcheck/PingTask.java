package com.syrimex.market.feature.netcheck;

import android.text.TextUtils;

import com.syrimex.market.feature.diagnostics.NetChecker;
import com.syrimex.market.net.ApiUrls;
import com.syrimex.market.net.NullSafeJsonObject;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

import org.json.JSONObject;

/**
 * Checks that each address can be reached: resolves its host and opens a TCP connection to its
 * port (80 when none is given), timing both. Status 0 when every address answered.
 * Without setAddresses the market's own hosts are probed. When the app is pointed at another
 * server by its setting (ApiUrls.hostOverride), every probe goes to that server, so a test
 * setup never reaches out to other hosts.
 */
public final class PingTask extends ProbeTask {
    private static final int TIMEOUT_MILLIS = 3000;
    private String[] addresses = NetChecker.defaultHosts;

    public void setAddresses(String[] addresses) {
        this.addresses = addresses;
    }

    @Override
    protected NetInfo probe() throws Exception {
        JSONObject json = new NullSafeJsonObject();
        int failures = 0;
        String[] targets = addresses != null ? addresses : new String[0];
        for (String address : targets) {
            if (TextUtils.isEmpty(address)) {
                continue;
            }
            String target = TextUtils.isEmpty(ApiUrls.hostOverride) ? address.trim() : ApiUrls.hostOverride;
            JSONObject result = new NullSafeJsonObject();
            result.put("target", target);
            long start = System.currentTimeMillis();
            try {
                String host = target;
                int port = 80;
                int colon = target.lastIndexOf(':');
                if (colon > 0 && target.indexOf(':') == colon) {
                    host = target.substring(0, colon);
                    port = Integer.parseInt(target.substring(colon + 1));
                }
                InetAddress inetAddress = InetAddress.getByName(host);
                result.put("ip", inetAddress.getHostAddress());
                result.put("dnsTime", System.currentTimeMillis() - start);
                long connectStart = System.currentTimeMillis();
                Socket socket = new Socket();
                try {
                    socket.connect(new InetSocketAddress(inetAddress, port), TIMEOUT_MILLIS);
                } finally {
                    socket.close();
                }
                result.put("time", System.currentTimeMillis() - connectStart);
                result.put("reachable", true);
            } catch (Exception e) {
                failures++;
                result.put("reachable", false);
                result.put("error", e.toString());
            }
            json.put(address, result);
        }
        if (targets.length == 0) {
            failures++;
        }
        return new NetInfo(json, failures == 0 ? 0 : 1);
    }
}
