/*
 * Adapts NavItem.fromJson to the JsonUtil.JsonParser interface, exactly as NavItemParser1 does; a
 * null element gives null.
 */
package com.syrimex.market.model;

import com.syrimex.market.util.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

public final class NavItemParser2 implements JsonUtil.JsonParser {

    @Override
    public final Object parse(JSONObject json) throws JSONException {
        return NavItem.fromJson(json);
    }
}
