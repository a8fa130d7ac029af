package com.syrimex.market.feature.netcheck;

import org.json.JSONObject;

/**
 * What one network probe found: its result as JSON and a status (0 = all right, anything else =
 * a problem was seen).
 */
public final class NetInfo {
    public final JSONObject json;
    public final int status;

    public NetInfo(JSONObject json, int status) {
        this.json = json;
        this.status = status;
    }
}
