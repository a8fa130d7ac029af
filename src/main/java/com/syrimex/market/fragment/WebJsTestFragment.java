/*
 * Hosts a test web page: once the view state is restored, it wraps the page's WebView in a
 * WebViewManager and installs a JsBridge object that the page's script reaches under the name
 * "selrovan". The bridge passes each script call to one of several helper bridges, all built from
 * the host activity, with some also given the page logger or the same WebViewManager. Two of those
 * helpers, the download and login bridges, are registered when the views are set up and
 * unregistered when they are released, so those two callbacks must stay paired. Loading starts
 * only from loadData, which also marks the page as ready.
 */
package com.syrimex.market.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.syrimex.market.SelroVanFragment;
import com.syrimex.market.R;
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
import com.syrimex.market.log.PageHistoryDisabled;
import com.syrimex.market.log.PageRecord;
import com.syrimex.market.mainui.WebViewManager;
import com.syrimex.market.util.RequestUtil;

/**
 * Test page that loads a bundled HTML asset and exposes JsBridge to its script under the name
 * "selrovan".
 */
@PageHistoryDisabled
public class WebJsTestFragment extends SelroVanFragment {

    /**
     * Built in onViewStateRestored and handed to the bridge helpers, so script callbacks and show,
     * hide and destroy all act through the same wrapper around one WebView.
     */
    private WebViewManager webViewHelper;
    private JsBridge jsBridge;
    
    /**
     * Set once loadData has asked for the page; isViewReady reports it, so the view counts as
     * ready as soon as loading starts, not when the page has finished.
     */
    private boolean pageLoaded;
    
    @Override
    public final void showData() {

    }
    
    @Override
    public final int getLayoutResId() {
        return R.layout.fragment_web;
    }

    @Override
    public final void scrollToTop() {
        
    }

    @Override
    public final void onViewStateRestored(View view, android.os.Bundle savedInstanceState) {
        // The WebView must already be in the inflated layout; every later step of this method
        // reaches it through webViewHelper.
        WebView webView = (WebView) findChildView(R.id.web_webFragment);
        webViewHelper = new WebViewManager(webView);
        // The chrome client overrides progress and alert handling only to defer to the default
        // behaviour.
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public final void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public final boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }
        });
        // The bridge must be built after webViewHelper, because several helpers take it in their
        // constructors.
        jsBridge = new JsBridge(getHostActivity(), getDefaultLogger(), webViewHelper);
        // From here on the page script can call any @JavascriptInterface method of the bridge as
        // selrovan.methodName(...).
        webViewHelper.addJsInterface(jsBridge, "selrovan");
        // These two register calls must match the two unregister calls in onReleaseViews.
        jsBridge.appLauncher.register();
        jsBridge.loginHandler.register();
    }
    
    @Override
    public final boolean isViewReady() {
        return pageLoaded;
    }

    @Override
    public final void loadData() {
        // Set before the load call, so isViewReady turns true even if the load later fails.
        pageLoaded = true;
        // The page comes from the app's bundled assets, not from the network.
        webViewHelper.load("file:///android_asset/web_test.html");
        beginExternalProcess();
    }

    @Override
    public final void onVisibilityUpdated(boolean isVisibility, boolean firstShow) {
        super.onVisibilityUpdated(isVisibility, firstShow);
        // Visibility is forwarded to the WebView wrapper only after the base class has handled it.
        if (isVisibility) {
            webViewHelper.onShow();
        } else {
            webViewHelper.onHide();
        }
    }
    
    @Override
    public final void onReleaseViews() {
        // Helpers are unregistered and cookies cleared before the WebView is destroyed, and the
        // base release runs last.
        jsBridge.appLauncher.unregister();
        jsBridge.loginHandler.unregister();
        RequestUtil.clearCookies();
        webViewHelper.destroy();
        super.onReleaseViews();
    }

    final class JsBridge implements TagSelectionCallback, TagClickCallback, TagDismissCallback,
            TagUpdateCallback, TagStateCallback, TagRefreshCallback, TagSearchCallback, TagFilterCallback {
        /**
         * Package-visible so the fragment can register and unregister this helper and the login
         * helper directly.
         */
        AppDownloadBridge appLauncher;
        LoginBridge loginHandler;
        private NavigateBridge contentOpener;
        private StatBridge shareHandler;
        private InstalledAppsBridge appHandler;
        private ImageBridge bigImageHandler;
        private SkinColorBridge themeHandler;
        private ContextHolder userInfoHandler;
        
        /**
         * Every helper gets the host activity; some also get the WebViewManager, and the
         * navigation helper gets the page logger.
         */
        public JsBridge(Activity activity, PageRecord logRecord, WebViewManager webViewHelper) {
            appHandler = new InstalledAppsBridge(activity, webViewHelper);
            contentOpener = new NavigateBridge(activity, logRecord);
            loginHandler = new LoginBridge(activity, webViewHelper);
            shareHandler = new StatBridge(activity, webViewHelper);
            bigImageHandler = new ImageBridge(activity);
            themeHandler = new SkinColorBridge(activity);
            userInfoHandler = new ContextHolder(activity);
            appLauncher = new AppDownloadBridge(activity, webViewHelper);
        }

        @JavascriptInterface
        public final void startAccountCenterVisitor(String params1, String params2, String params3, String params4, String params5) {

        }

        @JavascriptInterface
        public final void startGroupList() {

        }

        @JavascriptInterface
        public final void startGroupContent(int id) {

        }

        @JavascriptInterface
        public final void startCommentContent(int appId, int commentId, int refreshable) {

        }

        /**
         * Install and download both go through the registered download bridge; listener is passed
         * on unchanged.
         */
        @JavascriptInterface
        public final void install(String appInfo, String listener) {
            appLauncher.install(appInfo, listener);
        }

        @JavascriptInterface
        public final void open(String appInfo) {
            appLauncher.launchApp(appInfo);
        }

        /**
         * The returned string goes straight back to the calling script, which waits for this call
         * to finish.
         */
        @JavascriptInterface
        public final String getIfInstalled(String appInfo) {
            return appHandler.isPackageInstalled(appInfo);
        }

        @JavascriptInterface
        public final void startDownload(String appInfo, String listener) {
            appLauncher.download(appInfo, listener);
        }

        /**
         * Unlike getIfInstalled, this returns nothing to the script directly.
         */
        @JavascriptInterface
        public final void getInstalledPackages(String packageName) {
            appHandler.getInstalledApps(packageName);
        }

        /**
         * getPkgs and getPkg both take a package name but ask the download bridge for different
         * things: install status versus app details.
         */
        @JavascriptInterface
        public final String getPkgs(String packageName) {
            return appLauncher.getInstallStatus(packageName);
        }

        @JavascriptInterface
        public final String getPkg(String packageName) {
            return appLauncher.getAppInfo(packageName);
        }

        @JavascriptInterface
        public final int isShowBigImage() {
            return bigImageHandler.getIconLoadMode();
        }

        @JavascriptInterface
        public final void clickBigImg(String dataJson, int position) {
            bigImageHandler.showImages(dataJson, position);
        }

        @JavascriptInterface
        public final void clickImageDownload() {
            bigImageHandler.reportDownloadClick();
        }

        /**
         * Only the app id and package name are passed to the navigation helper.
         */
        @JavascriptInterface
        public final void startDetail(int appId, String packageName, String iconUrl, String ga, int verCode) {
            contentOpener.openApp(appId, packageName);
        }

        @JavascriptInterface
        public final void startAppset(int id) {
            contentOpener.openAppSet(id);
        }

        @JavascriptInterface
        public final void startNewsContent(int id, String ga, String title, String iconUrl) {
            contentOpener.openNews(id, ga);
        }

        @JavascriptInterface
        public final void startActContent(int id) {
            contentOpener.openAct(id);
        }

        @JavascriptInterface
        public final void startNewsSetDetail(int id) {
            contentOpener.openNewsSet(id);
        }

        @JavascriptInterface
        public final void startActList() {
            contentOpener.openActList();
        }

        @JavascriptInterface
        public final void login(String callback) {
            loginHandler.login(callback);
        }

        @JavascriptInterface
        public final void clickUrl() {
            contentOpener.reportUrlClick();
        }

        @JavascriptInterface
        public final void share(String content, String pageName) {
            shareHandler.setPageName(pageName);
        }

        /**
         * Returns the navigation helper's result, so the script can tell whether the jump was
         * taken.
         */
        @JavascriptInterface
        public final boolean jump(String action) {
            return contentOpener.openJump(action);
        }

        /**
         * The request JSON is built from the context held by ContextHolder.
         */
        @JavascriptInterface
        public final String getUserInfo() {
            return RequestUtil.buildRequestJson(userInfoHandler.context);
        }

        @JavascriptInterface
        public final String getThemeBgColor() {
            return themeHandler.getToolbarColors();
        }

        @JavascriptInterface
        public final boolean isNightmode() {
            return FeatureSwitch.isNightMode();
        }

        /**
         * Always returns the string "true" rather than a boolean value.
         */
        @JavascriptInterface
        public final String ifSelroVanClient() {
            return "true";
        }
    }
}
