/*
 * Wraps JSONTokener so each value it parses goes through toNullSafe, which rebuilds plain objects
 * and arrays, at every depth, as their null-safe kinds.
 */
package com.syrimex.market.net;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Reads JSON text so that every object and array in it, nested ones included, is a
 * NullSafeJsonObject or NullSafeJsonArray, which treat the string "null" as absent.
 */
final class NullSafeJsonTokener extends JSONTokener {

    NullSafeJsonTokener(String json) {
        super(json);
    }

    @Override
    public Object nextValue() throws JSONException {
        return toNullSafe(super.nextValue());
    }

    private static Object toNullSafe(Object value) throws JSONException {
        // Objects and arrays that are already null-safe are returned as they are and not copied
        // again.
        if (value instanceof JSONObject && !(value instanceof NullSafeJsonObject)) {
            JSONObject source = (JSONObject) value;
            NullSafeJsonObject target = new NullSafeJsonObject();
            Iterator<String> keys = source.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // The value is converted before it is stored, so nested containers become
                // null-safe while JSONObject.NULL and primitives pass through unchanged.
                target.put(key, toNullSafe(source.get(key)));
            }
            return target;
        }
        if (value instanceof JSONArray && !(value instanceof NullSafeJsonArray)) {
            JSONArray source = (JSONArray) value;
            NullSafeJsonArray target = new NullSafeJsonArray();
            for (int i = 0; i < source.length(); i++) {
                // put appends, so the elements keep their order.
                target.put(toNullSafe(source.get(i)));
            }
            return target;
        }
        return value;
    }
}
