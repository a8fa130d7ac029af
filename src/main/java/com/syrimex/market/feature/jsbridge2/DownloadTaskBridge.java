/*
 * Gives page script the install status of apps and, through PackageReceiver, calls page functions
 * back when a download finishes or a package is added. It has the same install-status and callback
 * logic as AppDownloadBridge, and adds taskIdByPkg: when a package listed there is installed, the
 * receiver shows a toast and commits a DoTaskRequest for the matching task id. The callback names
 * and taskIdByPkg are public fields that callers set, while getInstallStatus fills pendingApps,
 * which decides which download broadcasts reach the page. parseDownloadUri is a static helper that
 * turns a download uri into an AppInfo.
 */
package com.syrimex.market.feature.jsbridge2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.syrimex.market.R;
import com.syrimex.market.feature.jsbridge.api.TagSelectionCallbackExt;
import com.syrimex.market.mainui.WebViewManager;
import com.syrimex.market.model.AppInfo;
import com.syrimex.market.net.NullSafeJsonArray;
import com.syrimex.market.net.NullSafeJsonObject;
import com.syrimex.market.net.request.DoTaskRequest;
import com.syrimex.market.util.RequestUtil;
import com.syrimex.market.util.StringUtils;
import com.syrimex.market.util.ToastUtils;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class DownloadTaskBridge implements TagSelectionCallbackExt {

    public Context context;

    /**
     * Created in the constructor around the WebViewManager; it must be registered with a Context
     * before it receives broadcasts.
     */
    public PackageReceiver receiver;

    /**
     * Page function names run on a matching download success and on any package add; an empty name
     * means no call.
     */
    public String downloadCallback = "";
    public String installCallback = "";

    /**
     * Apps reported through getInstallStatus as pkgName, versionCode and isXpk strings; entries
     * from every call are kept.
     */
    List<HashMap<String, String>> pendingApps = new ArrayList<HashMap<String, String>>();

    public DownloadTaskBridge(Context context, WebViewManager callback) {
        this.context = context;
        this.receiver = new PackageReceiver(callback);
    }

    /**
     * Package name to task id, stored as a decimal string that Long.parseLong reads when that
     * package is installed; a non-numeric value throws NumberFormatException in onReceive.
     */
    public Map<String, String> taskIdByPkg = new HashMap<String, String>();

    /**
     * Adds the apps in appsJsonStr to pendingApps unless it is empty or "undefined", then returns
     * the putInstallStatus result over every pending app, including those from earlier calls.
     */
    public final String getInstallStatus(String appsJsonStr) {
        if (!TextUtils.isEmpty(appsJsonStr) && !"undefined".equals(appsJsonStr)) {
            try {
                JSONArray jsonArray = new NullSafeJsonArray(appsJsonStr);
                for (int i = 0; i < jsonArray.length(); i++) {
                    HashMap<String, String> app = new HashMap<String, String>();
                    JSONObject jsonObj = jsonArray.optJSONObject(i);
                    if (jsonObj != null) {
                        String pkgName = jsonObj.optString("pkgname");
                        int versionCode = jsonObj.optInt("vercode");
                        boolean isXpk = jsonObj.optBoolean("isXpk");
                        app.put("pkgName", pkgName);
                        app.put("versionCode", String.valueOf(versionCode));
                        app.put("isXpk", String.valueOf(isXpk));
                        pendingApps.add(app);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        JSONObject results = new NullSafeJsonObject();
        // Each putInstallStatus call returns the object the next one extends.
        for (HashMap<String, String> pendingApp : pendingApps) {
            String pkgName = pendingApp.get("pkgName");
            String versionCode = pendingApp.get("versionCode");
            String isXpk = pendingApp.get("isXpk");
            results = RequestUtil.putInstallStatus(context, results, pkgName, Integer.parseInt(versionCode), Boolean.parseBoolean(isXpk));
        }
        return results.toString();
    }

    /**
     * Checks one app without adding it to pendingApps; returns null on bad JSON or any exception
     * from putInstallStatus.
     */
    public final String getAppInfo(String appInfoJsonStr) {
        JSONObject jsonObj = null;
        try {
            jsonObj = new NullSafeJsonObject(appInfoJsonStr);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        String pkgName = jsonObj.optString("pkgname");
        int versionCode = jsonObj.optInt("vercode");
        boolean isXpk = jsonObj.optBoolean("isXpk");
        try {
            return RequestUtil.putInstallStatus(context, new NullSafeJsonObject(), pkgName, versionCode, isXpk).toString();
        } catch (Exception e) {
            return null;
        }
    }

    public final class PackageReceiver extends BroadcastReceiver {
        private WebViewManager callback;

        public PackageReceiver(WebViewManager jsCallback) {
            callback = jsCallback;
        }

        @Override
        public final void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Download success reaches the page only for a package already in pendingApps.
            if (StringUtils.isEqual(action, "downloadsuc")) {
                String pkgName = intent.getStringExtra("pkgName");
                if (!StringUtils.isEmpty(pkgName) && RequestUtil.containsPackage(pkgName, pendingApps)) {
                    notifyJs(downloadCallback);
                }
            } else if (StringUtils.isEqual(action, Intent.ACTION_PACKAGE_ADDED)) {
                notifyJs(installCallback);
                // The data uri of a package-added broadcast has the form package:name, so its
                // scheme-specific part is the package name, e.g. package:com.example.app gives
                // com.example.app.
                String pkgName = intent.getData().getEncodedSchemeSpecificPart();
                // The install callback above runs for every added package; the toast and task
                // request run only for packages in taskIdByPkg.
                if (taskIdByPkg.containsKey(pkgName)) {
                    ToastUtils.show(context, R.string.toast_hongBao_installed_result);
                    long taskId = Long.parseLong(taskIdByPkg.get(pkgName));
                    new DoTaskRequest(context, taskId, 2, null).commit2();
                }
            }
        }

        /**
         * Calls methodName() in the page, e.g. javascript:onDone(); skipped for an empty name or a
         * null WebViewManager.
         */
        private void notifyJs(String methodName) {
            if (!StringUtils.isEmpty(methodName) && callback != null) {
                callback.loadRaw("javascript:" + methodName + "()");
            }
        }
    }

    /**
     * Reads appId, packageName and title for every action and the apk fields only for "download";
     * a non-numeric appId, size or versionCode throws NumberFormatException.
     */
    public static AppInfo parseDownloadUri(Uri downloadUri, String action) {
        AppInfo appInfo = new AppInfo();
        appInfo.appId = Integer.parseInt(downloadUri.getQueryParameter("appId"));
        appInfo.packageName = downloadUri.getQueryParameter("packageName");
        // The download code reads the package and version as category and categoryId (the fields the
        // server parsers fill), and size, host, key hash and md5 as sizeBytes, language, tagLine and fromPage.
        appInfo.category = appInfo.packageName;
        appInfo.appName = downloadUri.getQueryParameter("title");
        if (action.equals("download")) {

            // The apk url is the download uri without its query part
            URI uri = null;
            try {
                uri = new URI(downloadUri.getScheme(), downloadUri.getAuthority(), downloadUri.getPath(), null, downloadUri.getFragment());
            } catch (URISyntaxException e) {
                return null;
            }

            appInfo.apkUrl = uri.toString();
            appInfo.apkUrlHost = downloadUri.getQueryParameter("apkUrlHost");
            appInfo.language = appInfo.apkUrlHost;
            appInfo.etag = downloadUri.getQueryParameter("etag");
            appInfo.fileSize = Integer.parseInt(downloadUri.getQueryParameter("size"));
            appInfo.sizeBytes = appInfo.fileSize;
            appInfo.iconUrl = downloadUri.getQueryParameter("iconUrl");
            appInfo.versionCode = Integer.parseInt(downloadUri.getQueryParameter("versionCode"));
            appInfo.categoryId = appInfo.versionCode;
            appInfo.versionName = downloadUri.getQueryParameter("versionName");
            appInfo.pubkeyHash = downloadUri.getQueryParameter("pubkeyHash");
            appInfo.tagLine = appInfo.pubkeyHash;
            appInfo.md5 = downloadUri.getQueryParameter("md5");
            appInfo.fromPage = appInfo.md5;
            appInfo.isXpk = Boolean.parseBoolean(downloadUri.getQueryParameter("isXpk"));
        }
        return appInfo;
    }

}
