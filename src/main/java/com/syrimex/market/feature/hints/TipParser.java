package com.syrimex.market.feature.hints;

import android.text.TextUtils;

import com.syrimex.market.net.NullSafeJsonArray;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Both methods read a JSON array of objects with pageLevel and tips, and keep the tips of one
 * level in array order.
 */
public final class TipParser {
    /**
     * Returns null for empty input or invalid JSON, and an empty list when no entry matches.
     */
    public static ArrayList<String> parseLevel0Tips(String str) {
        if (TextUtils.isEmpty(str)) {
            return null;
        }
        try {
            ArrayList<String> arrayList = new ArrayList();
            JSONArray nullSafeJsonArray = new NullSafeJsonArray(str);
            int i = 0;
            while (true) {
                int index = i;
                if (index >= nullSafeJsonArray.length()) {
                    return arrayList;
                }
                JSONObject optJSONObject = nullSafeJsonArray.optJSONObject(index);
                // A non-object entry, or one without pageLevel, counts as level 0. A non-object
                // entry therefore adds "" here.
                int optInt = optJSONObject == null ? 0 : optJSONObject.optInt("pageLevel");
                String optString = optJSONObject == null ? "" : optJSONObject.optString("tips");
                if (optInt == 0) {
                    arrayList.add(optString);
                }
                i = index + 1;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static ArrayList<String> parseLevel1Tips(String str) {
        if (TextUtils.isEmpty(str)) {
            return null;
        }
        try {
            ArrayList<String> arrayList = new ArrayList();
            JSONArray nullSafeJsonArray = new NullSafeJsonArray(str);
            int i = 0;
            while (true) {
                int index = i;
                if (index >= nullSafeJsonArray.length()) {
                    return arrayList;
                }
                JSONObject optJSONObject = nullSafeJsonArray.optJSONObject(index);
                // Entries without pageLevel default to 0, so they never appear in the level-1
                // list.
                int optInt = optJSONObject == null ? 0 : optJSONObject.optInt("pageLevel");
                String optString = optJSONObject == null ? "" : optJSONObject.optString("tips");
                if (optInt == 1) {
                    arrayList.add(optString);
                }
                i = index + 1;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
}
