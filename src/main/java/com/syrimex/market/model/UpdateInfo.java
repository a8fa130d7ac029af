/*
 * Reads app update details from JSON: version, file size, download path, message and a force flag.
 * Returns null for a null object or for an update that has a version but nowhere to download it.
 */
package com.syrimex.market.model;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public final class UpdateInfo {

    public long versionCode;
    public String versionName;
    public int fileSize;
    public String downloadPath;
    public String updateMessage;
    public boolean forceUpdate;

    public static UpdateInfo fromJson(JSONObject obj) throws JSONException {
        if (obj == null) {
            return null;
        }
        UpdateInfo info = new UpdateInfo();
        info.downloadPath = obj.optString("downloadPath");
        info.fileSize = obj.optInt("fileSize");
        // Only the value 1 forces the update; 0, 2 or a missing key do not.
        if (obj.optInt("forceUpdate") == 1) {
            info.forceUpdate = true;
        } else {
            info.forceUpdate = false;
        }
        info.updateMessage = obj.optString("updateMsg");
        // -1 marks a missing version code.
        info.versionCode = obj.optLong("versionCode", -1);
        info.versionName = obj.optString("versionName");

        // A version such as 42 with an empty download path gives null, while a missing version
        // code keeps the object even when the path is empty.
        if (info.versionCode != -1 && TextUtils.isEmpty(info.downloadPath)) {
            return null;
        }
        return info;
    }
}
