/*
 * Reads and writes self-update data kept in the private "SelfUpdatePreferenceUtils" preferences,
 * parsing a stored response into UpdateInfo and saving a version code through SelfUpdatePrefs'
 * editor.
 */
package com.syrimex.market.download.selfupdate;

import android.content.Context;

import com.syrimex.market.model.UpdateInfo;
import com.syrimex.market.model.UpdateInfoParser;
import com.syrimex.market.net.response.BaseResponse;

import org.json.JSONException;

public final class SelfUpdateCache {

    /**
     * 获取自身信息
     */
    public static UpdateInfo loadSelfUpdateInfo(Context context) {
        try {
            // Returns null when the response is not a success, carries no data, or parsing throws
            // JSONException.
            BaseResponse<UpdateInfo> response = BaseResponse.parseObject(context.getSharedPreferences("SelfUpdatePreferenceUtils", Context.MODE_PRIVATE).getString("SELF_UPDATE_RESULT", ""), new UpdateInfoParser());
            if (response.isSuccess() && response.data != null) {
                return response.data;
            }
            return null;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void saveVersionCode(Context context, long versionCode1) {
        // commit writes synchronously on the calling thread.
        SelfUpdatePrefs.editPrefs(context).putLong("SELF_UPDATE_VERSION_CODE", versionCode1).commit();
    }
}
