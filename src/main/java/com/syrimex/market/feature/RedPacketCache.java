/*
 * Keeps one string value in two places, an encrypted JSON file in the external store and a
 * preference entry, plus an in-memory copy. getHongbao prefers the file, fills in whichever copy
 * is missing from the other, and keeps any non-null result in memory for the rest of the process.
 */
package com.syrimex.market.feature;

import android.content.Context;

import com.syrimex.market.PrefsHelper;
import com.syrimex.market.net.NullSafeJsonObject;
import com.syrimex.market.util.CryptoUtils;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public final class RedPacketCache {
    /**
     * Shared by both methods; null means not loaded yet or found in neither store.
     */
    private static String cachedHongbao;

    public static String getHongbao(Context context) {
        if (cachedHongbao != null) {
            return cachedHongbao;
        }

        String fileHongbao = null;
        String prefsHongbao = null;

        // Any read, decrypt or parse failure is logged and treated as no file value, so the
        // preference copy can still supply it.
        try {
            byte[] content = SysPreferStore.readSysFile("shabake.sr");
            if (content != null && content.length > 0) {
                String decryptStr = new String(CryptoUtils.decrypt(content), "utf-8");
                fileHongbao = new NullSafeJsonObject(decryptStr).optString("hongbao");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        prefsHongbao = PrefsHelper.getString2(context, null, "shabake", null);

        // With both present the file value wins and the preference entry is left unchanged.
        if (fileHongbao != null && prefsHongbao != null) {
            cachedHongbao = fileHongbao;
        } else if (fileHongbao != null) {
            cachedHongbao = fileHongbao;
            PrefsHelper.putString(context, null, "shabake", cachedHongbao);
        } else if (prefsHongbao != null) {
            // Writing back through saveHongbao recreates the external file from the preference
            // copy.
            cachedHongbao = prefsHongbao;
            saveHongbao(cachedHongbao);
        } else {
            // A null result is not kept, so the next call reads both stores again.
            cachedHongbao = null;
        }

        return cachedHongbao;
    }

    public static boolean saveHongbao(String hongbao) {
        try {
            // The in-memory value is set before the write, so later getHongbao calls return it
            // even when the file write fails and false is returned.
            cachedHongbao = hongbao;
            JSONObject resultJson = new NullSafeJsonObject();
            resultJson.put("hongbao", hongbao);

            byte[] content = CryptoUtils.encrypt(resultJson.toString().getBytes("utf-8"));
            SysPreferStore.writeSysFile("shabake.sr", content);

        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }
}
