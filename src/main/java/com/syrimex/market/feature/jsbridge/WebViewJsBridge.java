/*
 * Gives page scripts a smaller bridge with download, install and open calls, installed-package
 * queries, navigation, a statistics page name and user-info JSON. Each call is forwarded to one of
 * five helpers built in the constructor. There are no login, image or theme calls here.
 * onCreateView and onDestroyView start and stop only the download helper.
 */
package com.syrimex.market.feature.jsbridge;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import com.syrimex.market.feature.jsbridge.api.TagDismissCallback;
import com.syrimex.market.feature.jsbridge.api.TagFilterCallback;
import com.syrimex.market.feature.jsbridge.api.TagRefreshCallback;
import com.syrimex.market.feature.jsbridge.api.TagSelectionCallback;
import com.syrimex.market.feature.jsbridge.api.TagStateCallback;
import com.syrimex.market.feature.jsbridge2.AppDownloadBridge;
import com.syrimex.market.feature.jsbridge2.ContextHolder;
import com.syrimex.market.feature.jsbridge2.InstalledAppsBridge;
import com.syrimex.market.feature.jsbridge2.NavigateBridge;
import com.syrimex.market.feature.jsbridge2.StatBridge;
import com.syrimex.market.log.PageRecord;
import com.syrimex.market.mainui.WebViewManager;
import com.syrimex.market.util.RequestUtil;

public final class WebViewJsBridge implements TagSelectionCallback, TagDismissCallback, TagStateCallback, TagRefreshCallback, TagFilterCallback {
    /**
     * Share calls use this statistics helper only to set a page name.
     */
    private StatBridge shareBridge;
    private NavigateBridge contentNavigator;
    private ContextHolder userInfoProvider;
    private AppDownloadBridge appActionBridge;
    private InstalledAppsBridge packageInfoBridge;

    /**
     * The installed-apps, statistics and download helpers receive the WebViewManager; the
     * navigator gets the PageRecord, and the context holder only the activity.
     */
    public WebViewJsBridge(Activity activity, PageRecord pageLogger, WebViewManager webViewManager) {
        packageInfoBridge = new InstalledAppsBridge(activity, webViewManager);
        contentNavigator = new NavigateBridge(activity, pageLogger);
        shareBridge = new StatBridge(activity, webViewManager);
        userInfoProvider = new ContextHolder(activity);
        appActionBridge = new AppDownloadBridge(activity, webViewManager);
    }

    /**
     * Returns nothing to the script; the request data goes straight to the installed-apps helper.
     */
    @JavascriptInterface
    public final void getInstalledPackages(String data) {
        packageInfoBridge.getInstalledApps(data);
    }

    /**
     * The request JSON is built from the activity context that the ContextHolder keeps.
     */
    @JavascriptInterface
    public final String getUserInfo() {
        return RequestUtil.buildRequestJson(userInfoProvider.context);
    }

    /**
     * The data string becomes the statistics helper's page name.
     */
    @JavascriptInterface
    public final void share(String tag, String data) {
        shareBridge.setPageName(data);
    }

    /**
     * The installed check comes back as the helper's string, not a boolean.
     */
    @JavascriptInterface
    public final String getIfInstalled(String pkg) {
        return packageInfoBridge.isPackageInstalled(pkg);
    }

    /**
     * The callback function name is passed along with the URI to the download helper.
     */
    @JavascriptInterface
    public final void startDownload(String downloadUri, String callbackFnName) {
        appActionBridge.download(downloadUri, callbackFnName);
    }

    @JavascriptInterface
    public final void startDetail(int appId, String title, String extra, String source, int pid) {
        contentNavigator.openApp(appId, title);
    }

    /**
     * The navigator's boolean result is returned to the script as is.
     */
    @JavascriptInterface
    public final boolean jump(String url) {
        return contentNavigator.openJump(url);
    }

    /**
     * getPkgs asks for install status, while getPkg below asks for app info; both come from the
     * download helper.
     */
    @JavascriptInterface
    public final String getPkgs(String data) {
        return appActionBridge.getInstallStatus(data);
    }

    @JavascriptInterface
    public final String getPkg(String data) {
        return appActionBridge.getAppInfo(data);
    }

    /**
     * Both the package name and the version code arrive as strings and are passed to the helper
     * unconverted.
     */
    @JavascriptInterface
    public final void install(String pkgname, String verCode) {
        appActionBridge.install(pkgname, verCode);
    }

    @JavascriptInterface
    public final void open(String pkgname) {
        appActionBridge.launchApp(pkgname);
    }

    @JavascriptInterface
    public final void startAppset(int setId) {
        contentNavigator.openAppSet(setId);
    }

    @JavascriptInterface
    public final void startGroupList() {
        contentNavigator.openGroupList();
    }

    @JavascriptInterface
    public final void startNewsContent(int newsId, String url, String title, String source) {
        contentNavigator.openNews(newsId, url);
    }

    @JavascriptInterface
    public final void startGroupContent(int groupId) {
        contentNavigator.openGroup(groupId);
    }

    @JavascriptInterface
    public final void startActContent(int actId) {
        contentNavigator.openAct(actId);
    }

    @JavascriptInterface
    public final void startCommentContent(int commentId, int targetId, int type) {
        contentNavigator.openComment(commentId);
    }

    @JavascriptInterface
    public final void startNewsSetDetail(int setId) {
        contentNavigator.openNewsSet(setId);
    }

    @JavascriptInterface
    public final void startActList() {
        contentNavigator.openActList();
    }

    @JavascriptInterface
    public final void startAccountCenterVisitor(String account, String nickname, String avatar, String background, String signature) {
        contentNavigator.openUser(account);
    }

    @JavascriptInterface
    public final void clickUrl() {
        contentNavigator.reportUrlClick();
    }

    /**
     * Call when the view is created, before the page relies on download callbacks, and pair it
     * with onDestroyView.
     */
    public final void onCreateView() {
        appActionBridge.register();
    }

    /**
     * Stops the download helper's listening started in onCreateView.
     */
    public final void onDestroyView() {
        appActionBridge.unregister();
    }

    @JavascriptInterface
    public final String ifSelroVanClient() {
        // Always returns the string "true", not a boolean.
        return "true";
    }
}
