package com.syrimex.market.net;

import com.syrimex.market.download.increment.Md5Utils;
import com.syrimex.market.util.DeviceUtil;

import java.util.Map;
import java.util.TreeMap;

/**
 * Builds the "sig" field of the account calls: the MD5 hex of the given values and the request's
 * guid and clientTime, as "key=value" pairs sorted by key and joined by "&".
 */
public final class SignatureBuilder {
    private final Map<String, String> values = new TreeMap<String, String>();

    public SignatureBuilder put(String key, String value) {
        values.put(key, value != null ? value : "");
        return this;
    }

    /**
     * Adds the device guid and the request time that the request sends along.
     */
    public SignatureBuilder withRequest(SelroVanRequest request) {
        put("guid", DeviceUtil.getGuid(request.appContext));
        put("clientTime", String.valueOf(request.clientTime));
        return this;
    }

    public String build() {
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, String> entry : values.entrySet()) {
            if (builder.length() > 0) {
                builder.append('&');
            }
            builder.append(entry.getKey()).append('=').append(entry.getValue());
        }
        return Md5Utils.md5Hex(builder.toString());
    }
}
