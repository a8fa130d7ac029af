/*
 * The JSONObject counterpart of the null-safe array. Its string-parsing constructor tokenizes with
 * NullSafeJsonTokener, and optString and getString pass every result through the helper below.
 */
package com.syrimex.market.net;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 将字符串"null"(大小写无关)视为空值
 */
@SuppressWarnings("UnusedDeclaration")
public final class NullSafeJsonObject extends JSONObject {


    public NullSafeJsonObject(String json) throws JSONException {
        super(new NullSafeJsonTokener(json));
    }

    public NullSafeJsonObject() {
        super();

    }


    @Override
    public final String optString(String name) {
        return defaultIfNullString(super.optString(name), "");
    }

    @Override
    public final String optString(String name, String fallback) {
        return defaultIfNullString(super.optString(name, fallback), "");
    }

    @Override
    public final String getString(String name) throws JSONException {
        String returnString = defaultIfNullString(super.getString(name), null);
        if (returnString == null) {
            // getString on a key holding "Null" therefore fails as if the key had no value, while
            // optString on the same key returns "" even when a fallback is given.
            throw new JSONException("No value for " + name);
        }
        return returnString;
    }

    /**
     * 判断string中存放的内容是否是"null"(大小写无关)，如果为"null"则返回defaultStr，否则，返回string
     */
    private static String defaultIfNullString(String string, String defaultStr) {
        if ("null".equalsIgnoreCase(string)) {
            return defaultStr;
        } else {
            return string;
        }
    }
}
