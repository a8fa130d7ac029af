/*
 * Reads the list of login names kept for the user, newest first, migrating an older storage format
 * on the way. The old key held a JSON array of objects with a loginName field; its names are
 * copied once into the new key as a plain JSON string array, the same form AccountManager writes.
 */
package com.syrimex.market.feature.account;

import android.content.Context;
import android.text.TextUtils;

import com.syrimex.market.PrefsHelper;
import com.syrimex.market.net.NullSafeJsonArray;
import com.syrimex.market.util.JsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class LoginNameHistory {

    // 登录名历史
    private static final String KEY_LOGIN_NAME_HISTORY = "KEY_LOGIN_NAME_HISTORY";

    // 历史记录兼容一下
    private static final String OLD_KEY_SIMPLE_ACCOUNTS = "simple_yyh_accounts_pref_key";
    /**
     * Returns null when no history is stored or it cannot be parsed, so callers must handle null.
     */
    public static List<String> loadLoginNameHistory(Context context) {
        String oldPrefsString = PrefsHelper.getString2(context, null, OLD_KEY_SIMPLE_ACCOUNTS, "");
        if (!TextUtils.isEmpty(oldPrefsString)) {
            // The old key is removed before parsing, so a malformed old value is discarded rather
            // than retried on every call.
            PrefsHelper.removeKeys(context, null, new String[]{OLD_KEY_SIMPLE_ACCOUNTS});
            try {
                NullSafeJsonArray jsonArray = new NullSafeJsonArray(oldPrefsString);
                if (jsonArray.length() > 0) {
                    List<String> accounts = new ArrayList<>(jsonArray.length());
                    for (int i = 0; i < jsonArray.length(); i++) {
                        try {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            String loginName = jsonObject.optString("loginName");
                            // Empty and repeated names are skipped; each name keeps the position
                            // of its first occurrence.
                            if (!TextUtils.isEmpty(loginName) && !accounts.contains(loginName)) {
                                accounts.add(loginName);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // Written only when the old array had elements; this replaces any history
                    // already under the new key.
                    PrefsHelper.putString(context, null, KEY_LOGIN_NAME_HISTORY, JsonUtil.listToJson(accounts));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        String loginNamesString = PrefsHelper.getString2(context, null, KEY_LOGIN_NAME_HISTORY, "");
        if (TextUtils.isEmpty(loginNamesString)) {
            return null;
        } else {
            try {
                NullSafeJsonArray jsonArray = new NullSafeJsonArray(loginNamesString);
                return JsonUtil.toStringList(jsonArray);
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        }
    }
}
