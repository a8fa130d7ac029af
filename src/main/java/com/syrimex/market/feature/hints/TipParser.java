/*
 * Parses a JSON array of tip objects and returns, in array order, the "tips" strings whose
 * "pageLevel" is 0 or 1.
 */
package com.syrimex.market.feature.hints;

import android.text.TextUtils;

import com.syrimex.market.net.NullSafeJsonArray;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class TipParser {
    /**
     * Returns null for null, empty or unparsable input, and an empty list for an array with no
     * matching entries.
     */
    public static ArrayList<String> parseLevel0Tips(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            ArrayList<String> tips = new ArrayList();
            JSONArray entries = new NullSafeJsonArray(json);
            int i = 0;
            while (true) {
                int index = i;
                if (index >= entries.length()) {
                    return tips;
                }
                JSONObject entry = entries.optJSONObject(index);
                // Items that are not objects, and objects without pageLevel, both count as level 0
                // and add an entry here; a missing tips gives "". For example, [5,
                // {"pageLevel":1,"tips":"a"}] yields [""].
                int pageLevel = entry == null ? 0 : entry.optInt("pageLevel");
                String tip = entry == null ? "" : entry.optString("tips");
                if (pageLevel == 0) {
                    tips.add(tip);
                }
                i = index + 1;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static ArrayList<String> parseLevel1Tips(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            ArrayList<String> tips = new ArrayList();
            JSONArray entries = new NullSafeJsonArray(json);
            int i = 0;
            while (true) {
                int index = i;
                if (index >= entries.length()) {
                    return tips;
                }
                JSONObject entry = entries.optJSONObject(index);
                // Uses the same fallbacks as parseLevel0Tips, so items that are not objects never
                // reach this list. For [5, {"pageLevel":1,"tips":"a"}] it returns ["a"].
                int pageLevel = entry == null ? 0 : entry.optInt("pageLevel");
                String tip = entry == null ? "" : entry.optString("tips");
                if (pageLevel == 1) {
                    tips.add(tip);
                }
                i = index + 1;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
}
