/*
 * Builds a JSON log entry for one finished download and uploads it with SendDownloadLogRequest
 * when run. The constructor captures the download details and stamps downloadEndTime at that
 * moment, so the reported end is the construction time, not the time run() executes. run() fills
 * the md5 field, deletes the file for the unknownFile package, puts every field into the object
 * and commits the request. Both the success and the error result of the request are ignored.
 */
package com.syrimex.market.download;

import android.content.Context;

import com.syrimex.market.download.increment.Md5Utils;
import com.syrimex.market.net.NullSafeJsonObject;
import com.syrimex.market.net.RequestError;
import com.syrimex.market.net.ResponseListener;
import com.syrimex.market.net.request.SendDownloadLogRequest;
import com.syrimex.market.util.DateUtil;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public final class DownloadLogReporter implements Runnable {
    private Context context;

    private String versionCode;
    private String packageName;
    private String size;
    private String networkType;
    private String averageSpeed;
    private String url;
    private String downloadEndTime;
    private String md5;
    private String filePath;
    private String guid;
    private String finalIp;
    private String finalUrl;
    private int yyhVersionCode;
    private String urls;

    public DownloadLogReporter(Context context, String packageName, String size, String filePath,
            String versionCode, String networkType, String averageSpeed, String url, String guid, String ip, String finalUrl,
            String urls) {
        // Keeping the application context stops a shorter-lived context, such as an Activity, from
        // being held while the reporter waits to run.
        this.context = context.getApplicationContext();

        this.packageName = packageName;
        this.size = size;
        this.versionCode = versionCode;
        this.networkType = networkType;
        this.averageSpeed = averageSpeed;
        this.url = url;
        this.downloadEndTime = DateUtil.format(System.currentTimeMillis(),
                "yyyy-MM-dd HH:mm:ss SSS");
        this.filePath = filePath;
        this.guid = guid;
        this.finalIp = ip;
        this.finalUrl = finalUrl;
        this.yyhVersionCode = 33030500;
        this.urls = urls;
    }

    @Override
    public final void run() {
        try {
            // If this step throws, md5 is set to an empty string and the log is still sent.
            this.md5 = Md5Utils.md5OfString(filePath);
        } catch (Exception e) {
            this.md5 = "";
        }

        // For downloads reported under the unknownFile package name, the file is removed from
        // disk, and the log is still sent for them.
        if (packageName != null && packageName.equals("unknownFile")) {
            File file = new File(filePath);
            if (file.exists()) {
                file.delete();
            }
        }

        // ipAddress and downloadStart are always sent as empty strings, whatever the download was.
        JSONObject newObj = new NullSafeJsonObject();
        try {
            newObj.put("guid", guid);
            newObj.put("packagename", packageName);
            newObj.put("size", size);
            newObj.put("versionCode", versionCode);
            newObj.put("ipAddress", "");
            newObj.put("networkType", networkType);
            newObj.put("downloadStart", "");
            newObj.put("downloadEnd", downloadEndTime);
            newObj.put("md5", md5);
            newObj.put("averSpeed", averageSpeed);
            newObj.put("url", url);
            newObj.put("finalIp", finalIp);
            newObj.put("finalUrl", finalUrl);
            newObj.put("yyhVersionCode", yyhVersionCode);
            newObj.put("urls", urls);

        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        // The callbacks are empty, so a failed upload is neither reported nor retried.
        new SendDownloadLogRequest(context, newObj, new ResponseListener() {
            @Override
            public void onSuccess(Object response) {
            }

            @Override
            public void onError(RequestError error) {
            }
        }).commit2();
    }

}
