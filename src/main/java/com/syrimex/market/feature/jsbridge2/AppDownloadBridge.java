/*
 * Lets page script start app downloads and installs, query install state and launch apps, and
 * calls named page functions back when a download finishes or a package is added. download and
 * install store the callback function name in a field before starting work; DownloadReceiver2
 * later reads those fields and runs the function through the WebViewManager. getInstallStatus
 * builds up pendingApps, which also decides which finished downloads trigger the download
 * callback. register must run before broadcasts can arrive, and unregister removes the same
 * receiver from the same Context.
 */
package com.syrimex.market.feature.jsbridge2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.text.TextUtils;

import com.syrimex.market.download.DownloadManager2;
import com.syrimex.market.download.install.InstallManager;
import com.syrimex.market.feature.jsbridge.api.TagSelectionCallback;
import com.syrimex.market.log.PageHistory;
import com.syrimex.market.log.PageInfo;
import com.syrimex.market.log.StatFactory;
import com.syrimex.market.mainui.WebViewManager;
import com.syrimex.market.model.AppInfo;
import com.syrimex.market.net.NullSafeJsonArray;
import com.syrimex.market.net.NullSafeJsonObject;
import com.syrimex.market.util.MediaScanner;
import com.syrimex.market.util.RequestUtil;
import com.syrimex.market.util.StringUtils;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AppDownloadBridge implements TagSelectionCallback {

    private Context context;

    /**
     * Name of the page function run after a matching download finishes; each download call
     * overwrites it, so only the latest name is called back.
     */
    String downloadCallback = "";
    /**
     * Name of the page function run whenever any package is added; set by install.
     */
    String installCallback = "";

    /**
     * Apps reported by getInstallStatus, each as the string entries pkgName, versionCode and
     * isXpk; entries from every call are kept, and the receiver checks finished downloads against
     * this list.
     */
    List<HashMap<String, String>> pendingApps = new ArrayList<HashMap<String, String>>();

    /**
     * The receiver is built here but not registered; register does that.
     */
    public AppDownloadBridge(Context context, WebViewManager callback) {
        this.context = context;
        receiver = new DownloadReceiver2(callback);
    }

    /**
     * downloadUri carries the app fields as query parameters and the apk location as the rest of
     * the uri; see parseDownloadUri.
     */
    public final void download(String downloadUri, String callbackFnName) {
        downloadCallback = callbackFnName;
        AppInfo appInfo = parseDownloadUri(Uri.parse(downloadUri), "download");
        // parseDownloadUri returns null only when the uri without its query cannot be rebuilt;
        // then nothing is downloaded or logged.
        if (appInfo == null) {
            return;
        }
        appInfo.pageHistory = PageHistory.getInstance().getHistory();
        DownloadManager2.getInstance(context).startDownload2(appInfo);

        StatFactory.createFilterEvent("listDLClick")
                .setPageInfo(new PageInfo())
                .setTag("")
                .setPosition(-1)
                .setAppId(appInfo.appId)
                .setAction("download")
                .setLogFlag(appInfo.logFlag).submit(context);
    }

    /**
     * Reads pkgname and vercode with the opt getters; if the JSON fails to parse, the stack trace
     * is printed and neither the callback name nor any install changes.
     */
    public final void install(String jsonStr, String callbackFnName) {
        try {
            JSONObject json = new NullSafeJsonObject(jsonStr);
            String pkgName = json.optString("pkgname");
            int versioncode = json.optInt("vercode");
            installCallback = callbackFnName;
            InstallManager.getInstance()
                    .createPackageInstall(pkgName, versioncode)
                    .install(context);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing when MediaScanner finds no launch intent for the package.
     */
    public final void launchApp(String pkgName) {

        Intent intent = MediaScanner.getLaunchIntent(context.getPackageManager(), pkgName);

        if (intent != null) {
            context.startActivity(intent);
        }
    }

    /**
     * Adds the apps in appsJsonStr to pendingApps, then returns one JSON object built by
     * RequestUtil.putInstallStatus over all pending apps; an empty or "undefined" argument skips
     * the adding and just reports the apps already pending.
     */
    public final String getInstallStatus(String appsJsonStr) {
        if (!TextUtils.isEmpty(appsJsonStr) && !"undefined".equals(appsJsonStr)) {
            try {
                JSONArray jsonArray = new NullSafeJsonArray(appsJsonStr);
                for (int i = 0; i < jsonArray.length(); i++) {
                    HashMap<String, String> app = new HashMap<String, String>();
                    JSONObject jsonObj = jsonArray.optJSONObject(i);
                    // Array items that are not JSON objects are skipped.
                    if (jsonObj != null) {
                        String pkgName = jsonObj.optString("pkgname");
                        int versionCode = jsonObj.optInt("vercode");
                        boolean isXpk = jsonObj.optBoolean("isXpk");
                        app.put("pkgName", pkgName);
                        // Values are kept as strings and parsed back in the loop below.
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
        // results is reassigned from each putInstallStatus call, so that method's return value
        // carries the running result.
        for (HashMap<String, String> pendingApp : pendingApps) {
            String pkgName = pendingApp.get("pkgName");
            String versionCode = pendingApp.get("versionCode");
            String isXpk = pendingApp.get("isXpk");
            results = RequestUtil.putInstallStatus(context, results, pkgName, Integer.parseInt(versionCode), Boolean.parseBoolean(isXpk));
        }
        return results.toString();
    }

    /**
     * Reports the install status of one app without touching pendingApps; returns null when the
     * JSON cannot be parsed or putInstallStatus throws.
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

    /**
     * Builds an AppInfo from the query parameters of downloadUri; only the "download" action also
     * fills the apk url, size, version, hashes and xpk flag. appId must be a decimal integer, as
     * must size and versionCode for a download, or Integer.parseInt throws NumberFormatException
     * out of this method.
     */
    private static AppInfo parseDownloadUri(Uri downloadUri, String action) {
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

    /**
     * Relays two broadcasts to the page: "downloadsuc" with a pkgName extra, and the system
     * package-added broadcast.
     */
    public final class DownloadReceiver2 extends BroadcastReceiver {

        private WebViewManager jsCallback;

        public DownloadReceiver2(WebViewManager callback) {
            jsCallback = callback;
        }

        @Override
        public final void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (StringUtils.isEqual(action, "downloadsuc")) {
                String pkgName = intent.getStringExtra("pkgName");
                // A download success is passed on only for a package present in pendingApps, so a
                // page that never called getInstallStatus gets no download callback.
                if (!StringUtils.isEmpty(pkgName) && RequestUtil.containsPackage(pkgName, pendingApps)) {
                    notifyJs(downloadCallback);
                }
            } else if (StringUtils.isEqual(action, Intent.ACTION_PACKAGE_ADDED)) {
                notifyJs(installCallback);
            }
        }

        /**
         * Runs the page function with no arguments, e.g. onDone becomes javascript:onDone(); an
         * empty name or a null WebViewManager does nothing.
         */
        private void notifyJs(String methodName) {
            if (!StringUtils.isEmpty(methodName) && jsCallback != null) {
                jsCallback.loadRaw("javascript:" + methodName + "()");
            }
        }

        /**
         * Registers this one receiver under two filters, which a single unregisterReceiver call
         * later removes together.
         */
        public final void register(Context context) {
            IntentFilter downloadFilter = new IntentFilter();
            downloadFilter.addAction("downloadsuc");
            context.registerReceiver(this, downloadFilter);
            IntentFilter packageFilter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
            // Package-added broadcasts carry a package: data uri, and a filter with no data scheme
            // would not match them.
            packageFilter.addDataScheme("package");
            context.registerReceiver(this, packageFilter);
        }
    }

    /**
     * Built in the constructor and shared by register and unregister.
     */
    DownloadReceiver2 receiver;

    public final void register() {
        receiver.register(context);
    }

    /**
     * Android throws IllegalArgumentException when unregistering a receiver that is not
     * registered, so call this only after register.
     */
    public final void unregister() {
        context.unregisterReceiver(receiver);
    }

}
