/*
 * A JSONArray whose string getters screen out the text "null" in any letter case. optString
 * returns "" in its place and getString throws JSONException, while every other getter is
 * inherited unchanged.
 */
package com.syrimex.market.net;

import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONTokener;

/**
 * 将字符串"null"(大小写无关)视为空值
 */
@SuppressWarnings("UnusedDeclaration")
public final class NullSafeJsonArray extends JSONArray {

    public NullSafeJsonArray() {
        super();
    }

    public NullSafeJsonArray(Collection copyFrom) {
        super(copyFrom);
    }

    public NullSafeJsonArray(String json) throws JSONException {
        super(new JSONTokener(json));
    }

    @Override
    public final String optString(int index) {
        return defaultIfNullString(super.optString(index), "");
    }

    @Override
    public final String optString(int index, String fallback) {
        // The replacement is "" even when a fallback is given, so a stored "NULL" gives "" rather
        // than fallback. A fallback that itself reads "null" also becomes "".
        return defaultIfNullString(super.optString(index, fallback), "");
    }

    @Override
    public final String getString(int index) throws JSONException {
        String returnString = defaultIfNullString(super.getString(index), null);
        if (returnString == null) {
            throw new JSONException("Value at " + index + " is null.");
        }
        return returnString;
    }

    private static String defaultIfNullString(String string, String defaultStr) {
        if ("null".equalsIgnoreCase(string)) {
            return defaultStr;
        } else {
            return string;
        }
    }
}
