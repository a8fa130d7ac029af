/*
 * Exposes web page scripts to app download and install, installed-package queries, navigation,
 * login, image viewing, theme colour and statistics, by forwarding each @JavascriptInterface call
 * to one of eight helpers built in the constructor from the same Activity. Most methods are
 * one-line forwards, so the page sees whatever the helper returns. getUserInfo builds its JSON
 * from the activity held by the ContextHolder, isNightmode reads a global switch, and
 * ifSelroVanClient answers with a constant. The host pairs onCreateView with onDestroyView, which
 * register and then unregister the download and login helpers.
 */
package com.syrimex.market.feature.jsbridge;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import com.syrimex.market.feature.jsbridge.api.TagClickCallback;
import com.syrimex.market.feature.jsbridge.api.TagDismissCallback;
import com.syrimex.market.feature.jsbridge.api.TagFilterCallback;
import com.syrimex.market.feature.jsbridge.api.TagRefreshCallback;
import com.syrimex.market.feature.jsbridge.api.TagSearchCallback;
import com.syrimex.market.feature.jsbridge.api.TagSelectionCallback;
import com.syrimex.market.feature.jsbridge.api.TagStateCallback;
import com.syrimex.market.feature.jsbridge.api.TagUpdateCallback;
import com.syrimex.market.feature.jsbridge2.AppDownloadBridge;
import com.syrimex.market.feature.jsbridge2.ContextHolder;
import com.syrimex.market.feature.jsbridge2.ImageBridge;
import com.syrimex.market.feature.jsbridge2.InstalledAppsBridge;
import com.syrimex.market.feature.jsbridge2.LoginBridge;
import com.syrimex.market.feature.jsbridge2.NavigateBridge;
import com.syrimex.market.feature.jsbridge2.SkinColorBridge;
import com.syrimex.market.feature.jsbridge2.StatBridge;
import com.syrimex.market.feature.theme.FeatureSwitch;
import com.syrimex.market.log.PageRecord;
import com.syrimex.market.mainui.WebViewManager;
import com.syrimex.market.util.RequestUtil;

public final class ContentJsBridge implements TagSelectionCallback, TagClickCallback, TagDismissCallback, TagUpdateCallback, TagStateCallback, TagRefreshCallback, TagSearchCallback, TagFilterCallback {

    private NavigateBridge contentNavigator;

    /**
     * Share calls use this statistics helper only to set a page name from the page's data.
     */
    private StatBridge shareBridge;

    private ContextHolder userInfoProvider;

    private ImageBridge bigImageBridge;

    private SkinColorBridge themeBridge;

    private AppDownloadBridge appActionBridge;

    private InstalledAppsBridge packageInfoBridge;

    private LoginBridge loginBridge;

    /**
     * Helpers that may need to reach the page or observe broadcasts get the WebViewManager; the
     * navigator gets the PageRecord instead, and the image, theme and context helpers get only the
     * activity.
     */
    public ContentJsBridge(Activity activity, PageRecord pageHistory, WebViewManager webViewManager) {
        packageInfoBridge = new InstalledAppsBridge(activity, webViewManager);
        contentNavigator = new NavigateBridge(activity, pageHistory);
        loginBridge = new LoginBridge(activity, webViewManager);
        shareBridge = new StatBridge(activity, webViewManager);
        bigImageBridge = new ImageBridge(activity);
        themeBridge = new SkinColorBridge(activity);
        userInfoProvider = new ContextHolder(activity);
        appActionBridge = new AppDownloadBridge(activity, webViewManager);
    }

    /**
     * The theme helper's toolbar colours reach the page as a single string.
     */
    @JavascriptInterface
    public final String getThemeBgColor() {
        return themeBridge.getToolbarColors();
    }

    @JavascriptInterface
    public final void install(String pkgname, String verCode) {
        appActionBridge.install(pkgname, verCode);
    }

    @JavascriptInterface
    public final void open(String pkgname) {
        appActionBridge.launchApp(pkgname);
    }

    /**
     * The installed check comes back as a string built by the helper, not a Java boolean.
     */
    @JavascriptInterface
    public final String getIfInstalled(String pkg) {
        return packageInfoBridge.isPackageInstalled(pkg);
    }

    /**
     * The callback function name travels with the URI to the download helper, which decides when
     * and how the page is called back.
     */
    @JavascriptInterface
    public final void startDownload(String downloadUri, String callbackFnName) {
        appActionBridge.download(downloadUri, callbackFnName);
    }

    /**
     * Unlike getPkgs, this returns nothing to the script; the request data goes straight to the
     * installed-apps helper.
     */
    @JavascriptInterface
    public final void getInstalledPackages(String data) {
        packageInfoBridge.getInstalledApps(data);
    }

    /**
     * getPkgs asks the download helper for install status, while getPkg below asks it for app
     * info; both return the helper's string as is.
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
     * Returns the image helper's icon load mode as an int, not a boolean.
     */
    @JavascriptInterface
    public final int isShowBigImage() {
        return bigImageBridge.getIconLoadMode();
    }

    @JavascriptInterface
    public final void clickBigImg(String dataSet, int pid) {
        bigImageBridge.showImages(dataSet, pid);
    }

    @JavascriptInterface
    public final void clickImageDownload() {
        bigImageBridge.reportDownloadClick();
    }

    @JavascriptInterface
    public final void startDetail(int appId, String title, String extra, String source, int pid) {
        contentNavigator.openApp(appId, title);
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
    public final void login(String data) {
        loginBridge.login(data);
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
     * The data string becomes the statistics helper's page name.
     */
    @JavascriptInterface
    public final void share(String tag, String data) {
        shareBridge.setPageName(data);
    }

    /**
     * The navigator's boolean result is returned to the script as is.
     */
    @JavascriptInterface
    public final boolean jump(String url) {
        return contentNavigator.openJump(url);
    }

    /**
     * The request JSON is built from the activity context that the ContextHolder keeps.
     */
    @JavascriptInterface
    public final String getUserInfo() {
        return RequestUtil.buildRequestJson(userInfoProvider.context);
    }

    /**
     * Starts the download and login helpers listening; call once per view creation, before the
     * page relies on their callbacks.
     */
    public final void onCreateView() {
        appActionBridge.register();
        loginBridge.register();
    }

    /**
     * Undoes onCreateView in the same order, download helper first and then login.
     */
    public final void onDestroyView() {
        appActionBridge.unregister();
        loginBridge.unregister();
    }

    /**
     * Read from the global FeatureSwitch rather than from this bridge's activity.
     */
    @JavascriptInterface
    public final boolean isNightmode() {
        return FeatureSwitch.isNightMode();
    }

    /**
     * Always returns the string "true", not a boolean.
     */
    @JavascriptInterface
    public final String ifSelroVanClient() {
        return "true";
    }
}
