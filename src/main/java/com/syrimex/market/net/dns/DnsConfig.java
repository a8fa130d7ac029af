package com.syrimex.market.net.dns;

import com.syrimex.market.net.NullSafeJsonObject;
import com.syrimex.market.util.JsonUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The host table from the DNS config server: {"validity":ms, "hosts":{"host":"ip1,ip2"}}.
 */
public final class DnsConfig {
    /** How long the table stays valid, in milliseconds. */
    public long validity;
    /** Host name to a comma-separated list of addresses. */
    public Map<String, String> hosts = new HashMap<String, String>();
    /** The JSON text this config was parsed from. */
    public String json;

    public static DnsConfig parse(String jsonString) throws JSONException {
        if (JsonUtil.isEmptyJson(jsonString)) {
            return null;
        }
        JSONObject jsonObject = new NullSafeJsonObject(jsonString);
        DnsConfig config = new DnsConfig();
        config.json = jsonString;
        config.validity = jsonObject.optLong("validity");
        JSONObject hostsJson = jsonObject.optJSONObject("hosts");
        if (hostsJson != null) {
            Iterator<String> keys = hostsJson.keys();
            while (keys.hasNext()) {
                String host = keys.next();
                config.hosts.put(host, hostsJson.optString(host));
            }
        }
        return config;
    }
}
