/*
 * Checks each URL for a type query parameter and, when present, turns the query into an AppInfo
 * and acts on it. A "download" link starts a download, installs an already downloaded apk,
 * launches the installed app, or does nothing, depending on the cached download state for that
 * package and version. A "detail" link opens the app detail screen and finishes the current
 * activity, and "getpkg" only records the package name. intercept returns true once a typed URL
 * has been handled and false when there is no type, the AppInfo can't be built, or any step
 * throws. lastPackageName and downloadQueued carry over between calls on the same instance.
 */
package com.syrimex.market.feature.jsbridge;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.syrimex.market.activity.AppDetailActivity;
import com.syrimex.market.download.DownloadCache;
import com.syrimex.market.download.DownloadManager2;
import com.syrimex.market.download.install.InstallManager;
import com.syrimex.market.log.PageEventBuilder;
import com.syrimex.market.log.PageInfo;
import com.syrimex.market.log.PageRecord;
import com.syrimex.market.log.StatFactory;
import com.syrimex.market.mainui.WebViewManager;
import com.syrimex.market.model.AppInfo;
import com.syrimex.market.model.PackageState;
import com.syrimex.market.util.MediaScanner;

import java.net.URI;
import java.net.URISyntaxException;

public final class DeepLinkHandler implements WebViewManager.UrlInterceptor {
    private String lastPackageName;
    private Activity activity;
    /**
     * Set after this instance queues a download for a package with no cache entry and never
     * cleared here, so later links for an in-progress download are not queued again.
     */
    private boolean downloadQueued;
    /**
     * May be null; the download branch checks it before copying the page name.
     */
    private PageRecord pageLogger;

    public DeepLinkHandler(Activity activity, PageRecord pageLogger) {
        this.downloadQueued = false;
        this.activity = activity;
        this.pageLogger = pageLogger;
    }

    /**
     * Every type reads appId, packageName and title; Integer.parseInt throws on a missing or
     * non-numeric appId, size or versionCode, and intercept turns that into false. Returns null
     * only when the apk URI cannot be assembled.
     */
    private AppInfo buildAppInfo(Uri uri, String type) {
        AppInfo info = new AppInfo();
        info.appId = Integer.parseInt(uri.getQueryParameter("appId"));
        info.packageName = uri.getQueryParameter("packageName");
        // The download code reads the package and version as category and categoryId (the fields the
        // server parsers fill), and size, host, key hash and md5 as sizeBytes, language, tagLine and fromPage.
        info.category = info.packageName;
        info.title = uri.getQueryParameter("title");
        if (type.equals("download")) {
            URI assemblyUrl;
            // When the link has no port, uri.getPort() gives -1, which the URI constructor treats
            // as no port at all.
            try {
                // The apk URL is the link itself without its query part
                assemblyUrl = new URI(uri.getScheme(), null, uri.getHost(), uri.getPort(), uri.getPath(), null, uri.getFragment());
            } catch (URISyntaxException e) {
                return null;
            }
            info.apkUrl = assemblyUrl.toString();
            info.apkUrlHost = uri.getQueryParameter("apkUrlHost");
            info.language = info.apkUrlHost;
            info.etag = uri.getQueryParameter("etag");
            info.fileSize = Integer.parseInt(uri.getQueryParameter("size"));
            info.sizeBytes = info.fileSize;
            info.iconUrl = uri.getQueryParameter("iconUrl");
            info.versionCode = Integer.parseInt(uri.getQueryParameter("versionCode"));
            info.categoryId = info.versionCode;
            info.versionName = uri.getQueryParameter("versionName");
            info.pubkeyHash = uri.getQueryParameter("pubkeyHash");
            info.tagLine = info.pubkeyHash;
            info.md5 = uri.getQueryParameter("md5");
            info.fromPage = info.md5;
            // Boolean.parseBoolean yields false for a missing value or anything other than "true"
            // in any case.
            info.isXpk = Boolean.parseBoolean(uri.getQueryParameter("isXpk"));
        } else if (type.equals("getpkg")) {
            // A getpkg link does nothing but record the package name here.
            lastPackageName = info.packageName;
        }
        return info;
    }

    @Override
    public final boolean intercept(String url) {
        try {
            Uri uri = Uri.parse(url);
            String type = uri.getQueryParameter("type");
            // URLs without a type are left for the caller to handle.
            if (type == null) {
                return false;
            }
            AppInfo appInfo = buildAppInfo(uri, type);
            if (appInfo == null) {
                return false;
            }
            // typeCase stays -1 for unknown types, and getpkg maps to 2; neither matches a case
            // below, yet both still end with true.
            int typeCase = -1;
            switch (type.hashCode()) {
                case -1335224239:
                    if (type.equals("detail")) {
                        typeCase = 1;
                        break;
                    }
                    break;
                case -1249322314:
                    if (type.equals("getpkg")) {
                        typeCase = 2;
                        break;
                    }
                    break;
                case 1427818632:
                    if (type.equals("download")) {
                        typeCase = 0;
                        break;
                    }
                    break;
            }
            switch (typeCase) {
                case 0:
                    if (pageLogger != null) {
                        appInfo.pageName = pageLogger.pageName;
                    }
                    // The cache is looked up by package and version from the link; null means
                    // there is no record, so the app is downloaded fresh and downloadQueued is
                    // set.
                    DownloadCache cache = DownloadCache.loadCache(activity, appInfo.packageName, appInfo.versionCode);
                    if (cache == null) {
                        DownloadManager2.getInstance(activity).startDownload2(appInfo);
                        downloadQueued = true;
                        break;
                    }
                    // Later branches compare the cached version with the link's version, so an
                    // older cached version is neither launched nor installed.
                    lastPackageName = cache.packageName;
                    if (cache.state == PackageState.INSTALLED && cache.versionCode == appInfo.versionCode) {
                        Intent launchIntent = MediaScanner.getLaunchIntent(activity.getPackageManager(), lastPackageName);
                        activity.startActivity(launchIntent);
                        break;
                    } else if (cache.state.isDownloadReady() && cache.versionCode == appInfo.versionCode) {
                        InstallManager.getInstance().createPackageInstall(appInfo.packageName, appInfo.versionCode).install(activity);
                        break;
                    } else if (!(cache.state.isDownloading() && downloadQueued) && !cache.state.isDownloadPaused() && !cache.state.isDownloadQueueing() && !cache.state.isWaitingInstall() && !cache.state.isSilentInstalling()) {
                        DownloadManager2.getInstance(activity).startDownload2(appInfo);
                        StatFactory.createFilterEvent("listDLClick").setPageInfo(new PageInfo()).setTag("").setPosition(0).setAppId(appInfo.appId).setAction("download").setLogFlag(false).send(activity);
                        break;
                    } else {
                        break;
                    }
                // Records the click with -1, opens the detail screen for the link's app and
                // finishes the current activity, so back navigation skips this page.
                case 1:
                    PageEventBuilder.addAppClick(appInfo.appId, appInfo.packageName, -1);
                    Intent detailIntent = AppDetailActivity.createIntent(activity, appInfo.appId, appInfo.packageName);
                    activity.startActivity(detailIntent);
                    activity.finish();
                    break;
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
