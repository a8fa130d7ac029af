package com.syrimex.market.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Indents JSON for reading in logs and developer screens.
 */
public final class JsonFormatUtil {

    /**
     * The JSON object or array in the text, indented by four spaces; text that is no JSON is
     * returned unchanged.
     */
    public static String format(String json) {
        if (json == null) {
            return null;
        }
        String trimmed = json.trim();
        try {
            if (trimmed.startsWith("{")) {
                return new JSONObject(trimmed).toString(4);
            } else if (trimmed.startsWith("[")) {
                return new JSONArray(trimmed).toString(4);
            }
        } catch (JSONException e) {
            // not JSON
        }
        return json;
    }

    public static String format(JSONObject json) {
        if (json == null) {
            return null;
        }
        try {
            return json.toString(4);
        } catch (JSONException e) {
            return json.toString();
        }
    }
}
