/*
 * Loads the list of login themes from a bundled JSON asset, and clears cached scene preferences.
 */
package com.syrimex.market.feature.loginscene;

import android.content.Context;

import com.syrimex.market.feature.account.LoginResult;
import com.syrimex.market.PrefsHelper;
import com.syrimex.market.util.FileUtil;
import com.syrimex.market.util.JsonUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class LoginSceneLoader {
    public static List<LoginTheme> loadScenes(Context context, LoginResult loginResult) {
        // A non-null loginResult selects the sdk variant of the asset; null selects the plain one.
        String jsonName = loginResult != null ? "login_scene_sdk.json" : "login_scene.json";
        String json = FileUtil.readAssetText(context, jsonName);
        try {
            // Each object in the array is turned into a LoginTheme by LoginTheme.parse.
            return JsonUtil.parseArray(json, new JsonUtil.JsonParser() {
                @Override
                public Object parse(JSONObject json) throws JSONException {
                    return LoginTheme.parse(json);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            // Parse errors are rethrown unchecked, so callers never get a partial list.
            throw new IllegalStateException("Parse login_scene.json failed");
        }
    }


    public static void clearSceneCache(Context context) {
        // Removes the stored skin, skin color and main tab config keys, one call per key.
        PrefsHelper.removeKeys(context, null, new String[]{"LastSkin"});
        PrefsHelper.removeKeys(context, null, new String[]{"LastSkinColor"});
        PrefsHelper.removeKeys(context, null, new String[]{"SCENE_MAIN_TAB_CONFIG"});
    }
}
