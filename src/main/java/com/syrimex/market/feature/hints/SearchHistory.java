/*
 * Keeps a search history as a JSON array string in preferences under "search_history", oldest
 * first. Saving appends a keyword after removing its earlier copies. Loading reads the array back
 * newest first and returns at most 39 entries.
 */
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
     * Moves keyword to the end of the stored array (oldest first) and drops earlier copies of it. An
     * empty or null keyword is ignored.
     */
    public static void saveSearchKeyword(String keyword, Context context) {
        if (!TextUtils.isEmpty(keyword)) {
            // A missing key gives "", which skips parsing and starts from an empty array.
            String saved = PrefsHelper.getString(context, null, "search_history", "");
            JSONArray history = new NullSafeJsonArray();
            if (!TextUtils.isEmpty(saved)) {
                try {
                    JSONArray savedArray = new NullSafeJsonArray(saved);
                    int i = 0;
                    while (true) {
                        int index = i;
                        if (index >= savedArray.length()) {
                            break;
                        }
                        String entry = savedArray.getString(index);
                        // Example: with ["a","b","a"] stored and keyword "a", only "b" is copied,
                        // and the append below gives ["b","a"].
                        if (!entry.equals(keyword)) {
                            history.put(entry);
                        }
                        i = index + 1;
                    }
                } catch (JSONException e) {
                    // Prefs are cleared, but entries copied before the error are still written
                    // below together with keyword.
                    PrefsHelper.putString(context, null, "search_history", "");
                }
            }
            history.put(keyword);
            // Nothing is trimmed here, so the stored array keeps growing; only loading limits how
            // many entries are returned.
            PrefsHelper.putString(context, null, "search_history", history.toString());
        }
    }

    public static ArrayList<String> loadSearchHistory(Context context) {
        String saved = PrefsHelper.getString(context, null, "search_history", "");
        if (TextUtils.isEmpty(saved)) {
            // No history gives null, not an empty list.
            return null;
        }
        try {
            JSONArray history = new NullSafeJsonArray(saved);
            if (history.length() > 0) {
                int length = history.length();
                ArrayList<String> newestFirst = new ArrayList();
                // Newest entries first
                int i = length - 1;
                // The bound i > length - 40 yields at most 39 items. With 50 stored entries,
                // indexes 49 down to 11 are added.
                while (i >= 0 && i > length - 40) {
                    newestFirst.add(history.getString(i));
                    i--;
                }
                // Writes the whole parsed array back, keeping every entry and not just the 39
                // returned.
                PrefsHelper.putString(context, null, "search_history", history.toString());
                return newestFirst;
            }
        } catch (JSONException e) {
        }
        // Reached for an empty array or for text that does not parse. The stored value is reset to
        // "" and null is returned.
        PrefsHelper.putString(context, null, "search_history", "");
        return null;
    }
}
