package com.syrimex.market.feature.hints;

import android.content.Context;
import android.text.TextUtils;

import com.syrimex.market.PrefsHelper;
import com.syrimex.market.net.NullSafeJsonArray;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public final class SearchHistory {
    /**
     * Moves str to the end of the stored array (oldest first) and drops earlier copies of it. An
     * empty or null keyword is ignored.
     */
    public static void saveSearchKeyword(String str, Context context) {
        if (!TextUtils.isEmpty(str)) {
            String saved = PrefsHelper.getString(context, null, "search_history", "");
            JSONArray nullSafeJsonArray = new NullSafeJsonArray();
            if (!TextUtils.isEmpty(saved)) {
                try {
                    JSONArray savedArray = new NullSafeJsonArray(saved);
                    int i = 0;
                    while (true) {
                        int index = i;
                        if (index >= savedArray.length()) {
                            break;
                        }
                        String string = savedArray.getString(index);
                        if (!string.equals(str)) {
                            nullSafeJsonArray.put(string);
                        }
                        i = index + 1;
                    }
                } catch (JSONException e) {
                    // Prefs are cleared, but entries copied before the error are still written
                    // below together with str.
                    PrefsHelper.putString(context, null, "search_history", "");
                }
            }
            nullSafeJsonArray.put(str);
            PrefsHelper.putString(context, null, "search_history", nullSafeJsonArray.toString());
        }
    }

    public static ArrayList<String> loadSearchHistory(Context context) {
        String saved = PrefsHelper.getString(context, null, "search_history", "");
        if (TextUtils.isEmpty(saved)) {
            return null;
        }
        try {
            JSONArray nullSafeJsonArray = new NullSafeJsonArray(saved);
            if (nullSafeJsonArray.length() > 0) {
                int length = nullSafeJsonArray.length();
                ArrayList<String> arrayList = new ArrayList();
                // Newest entries first
                int i = length - 1;
                // Returns at most the 39 newest entries. For example, length 50 yields indices 49
                // down to 11. The stored array itself is not trimmed.
                while (i >= 0 && i > length - 40) {
                    arrayList.add(nullSafeJsonArray.getString(i));
                    i--;
                }
                PrefsHelper.putString(context, null, "search_history", nullSafeJsonArray.toString());
                return arrayList;
            }
        } catch (JSONException e) {
        }
        // An empty array or a parse failure clears the stored history and returns null.
        PrefsHelper.putString(context, null, "search_history", "");
        return null;
    }
}
