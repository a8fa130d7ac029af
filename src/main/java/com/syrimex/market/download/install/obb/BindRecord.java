/*
 * Holds one bind mount record, with the package, source directory and mount point. It also
 * rebuilds a record from the JSON file that ObbDirMountManager.addRecord writes.
 */
package com.syrimex.market.download.install.obb;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.syrimex.market.download.increment.IoUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * obb / data / 目录挂载记录
 */
public class BindRecord {
    /**
     * The serialized names match the field names, so the JSON keys are appId, mountSourceDir and
     * mountPointDir. The fields are package-private so the manager can fill them directly.
     */
    @SerializedName("appId")
    String appId;
    @SerializedName("mountSourceDir")
    String mountSourceDir;
    @SerializedName("mountPointDir")
    String mountPointDir;

    /**
     * Returns null when the file cannot be opened or read, or when Gson yields null, as it does
     * for empty content. The stream is closed in finally whichever way the read ends.
     */
    public static BindRecord decode(File file, Gson gson) {
        FileInputStream inputStream;
        try {
            inputStream = new FileInputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Log.e("AppInstaller", "BindRecord - decode - open bind record file failed：" + file.getPath());
            return null;
        }

        String dataJson;
        try {
            dataJson = IoUtils.readToString(inputStream);
        } catch (IOException e) {
            e.printStackTrace();
            Log.e("AppInstaller", "BindRecord - decode - read mount record file failed：" + file.getPath());
            return null;
        } finally {
            IoUtils.closeQuietly(inputStream);
        }

        BindRecord bindRecord = gson.fromJson(dataJson, BindRecord.class);
        if (bindRecord == null) {
            Log.e("AppInstaller", "BindRecord - decode - parse bind record file failed：" + file.getPath() + "：" + dataJson);
        }

        return bindRecord;
    }

    @Override
    public String toString() {
        return appId + ": " + mountSourceDir + " - " + mountPointDir;
    }
}
