/*
 * Keeps picker sessions in a process-wide singleton. An in-memory map is backed by a private
 * SharedPreferences file, where each session is stored as JSON under its key. Every create method
 * builds a session, saves it and returns its key, and saving wipes both the map and the file
 * first, so only the latest session is kept. getSession checks memory first, then rebuilds the
 * session from the stored JSON and caches it.
 */
package com.syrimex.market.feature.imagepicker;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.syrimex.market.util.JsonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class PickerSessionStore {
    private static final PickerSessionStore instance = new PickerSessionStore();

    private SharedPreferences prefs;
    private Map<String, PickerSession> sessions;

    private PickerSessionStore() {
    }

    /**
     * Multiple-choice session capped at size picks, with the given disabled paths.
     */
    public static String createSession(Context context, int size,
                                       ArrayList<String> disabledImagePaths) {
        PickerSession session = new PickerSession(generateKey(), true, size, disabledImagePaths);
        instance.saveSession(context, session);
        return session.key;
    }

    public static String createAnySharedSession(Context context) {
        // Size -1 leaves the selection unlimited; fromAnyShare is set before saving so it is
        // written into the JSON.
        PickerSession session = new PickerSession(generateKey(), true, -1, null);
        session.fromAnyShare = true;
        instance.saveSession(context, session);
        return session.key;
    }

    public static String createSingleChoiceSession(Context context) {
        PickerSession session = new PickerSession(generateKey(), false, 0, null);
        instance.saveSession(context, session);
        return session.key;
    }


    public static void removeSession(Context context, String key) {
        synchronized (instance) {
            if (instance.sessions != null) {
                instance.sessions.remove(key);
            }
            // Clears the whole preferences file, not only the entry for key.
            instance.getPrefs(context).edit().clear().apply();
        }
    }

    public static PickerSession getSession(Context context, String key) {
        synchronized (instance) {
            // Memory comes first; the stored JSON is read only on a miss.
            PickerSession session = instance.sessions != null ? instance.sessions.get(key) : null;
            if (session == null) {
                String sessionJson = instance.getPrefs(context).getString(key, null);
                if (!TextUtils.isEmpty(sessionJson)) {
                    try {
                        JSONObject json = new JSONObject(sessionJson);
                        PickerSession parsed = new PickerSession();
                        parsed.key = json.getString("KEY_STRING_KEY");
                        parsed.size = json.getInt("KEY_INT_SIZE");
                        parsed.multipleChoice = json.getBoolean("KEY_BOOLEAN_MULTIPLE_CHOICE");
                        // The disabled array is optional in the JSON because toJson omits it when
                        // empty. The other keys are required, and a missing one throws
                        // JSONException.
                        parsed.disabledImagePaths = JsonUtil.toStringList(json.optJSONArray("KEY_STRING_ARRAY_LIST_DISABLED_CHOICE_IMAGE_PATH"));
                        parsed.fromAnyShare = json.getBoolean("KEY_BOOLEAN_FROM_ANY_SHARE");
                        session = parsed;
                    } catch (JSONException e) {
                        // A parse failure leaves session null, so the caller gets null and nothing
                        // is cached.
                        e.printStackTrace();
                    }
                    if (session != null) {
                        instance.ensureSessionMap();
                        instance.sessions.put(key, session);
                    }
                }
            }
            return session;
        }
    }

    private synchronized void saveSession(Context context, PickerSession session) {
        SharedPreferences.Editor editor = this.getPrefs(context).edit();
        // Dropping every earlier session in memory and in the file is what limits the store to one
        // session.
        if (sessions != null) {
            sessions.clear();
        }
        editor.clear().apply();
        String json = null;
        try {
            json = session.toJson();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (json != null) {
            // If serialization failed, the session still goes into memory but not into the file.
            editor.putString(session.key, json).apply();
        }
        this.ensureSessionMap();
        sessions.put(session.key, session);
    }

    private SharedPreferences getPrefs(Context context) {
        if (prefs == null) {
            // The first Context passed in fixes the preferences object for the singleton's
            // lifetime.
            prefs = context.getSharedPreferences("ImagePickerManager", Context.MODE_PRIVATE);
        }
        return prefs;
    }

    private void ensureSessionMap() {
        if (sessions == null) {
            synchronized (this) {
                if (sessions == null) {
                    sessions = new HashMap<String, PickerSession>();
                }
            }
        }
    }

    private static String generateKey() {
        // The key is image_selector_key_ followed by the current time in milliseconds.
        return String.format(Locale.getDefault(), "image_selector_key_%d", System.currentTimeMillis());
    }

}
