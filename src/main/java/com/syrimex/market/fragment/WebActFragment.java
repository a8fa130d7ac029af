/*
 * Loads one web page into a WebView, shows its load progress and exposes a JavaScript bridge
 * object to the page. onCreate reads the URL and rejects an empty one, and turns on lazy loading
 * and a navigation log tag when the host is the main activity. onViewCreated wires up the WebView,
 * the bridge and the progress bar. loadData starts the load and sets the loaded flag that
 * isViewReady reports. onDestroyView tears down the bridge, the cookies and the WebView before the
 * base class runs.
 */
package com.syrimex.market.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.syrimex.market.SelroVanFragment;
import com.syrimex.market.R;
import com.syrimex.market.activity.MainActivity;
import com.syrimex.market.feature.jsbridge.WebViewJsBridge;
import com.syrimex.market.log.PageRecord;
import com.syrimex.market.mainui.ScrollToTopHelper;
import com.syrimex.market.mainui.WebViewManager;
import com.syrimex.market.util.RequestUtil;

/**
 * 接受一个WebAct Id和URL，加载并显示该网页。
 */
public class WebActFragment extends SelroVanFragment {
    /**
     * Always 0 when created through newInstance; it is used only as the id of the page-activated
     * event.
     */
    private int webActId;
    private String webActUrl;

    private WebViewManager webViewBridge;
    private WebViewJsBridge webJsFeature;
    private boolean loaded;

    /**
     * 创建加载指定网页的WebActFragment
     *
     * @param webActUrl 网页地址
     */
    public static WebActFragment newInstance(String webActUrl) {
        WebActFragment webActFragment = new WebActFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("PARAM_REQUIRED_INT_WEB_ACT_ID", 0);
        bundle.putString("PARAM_REQUIRED_STRING_WEB_ACT_URL", webActUrl);
        webActFragment.setArguments(bundle);
        return webActFragment;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            this.webActId = bundle.getInt("PARAM_REQUIRED_INT_WEB_ACT_ID");
            this.webActUrl = bundle.getString("PARAM_REQUIRED_STRING_WEB_ACT_URL");
        }

        // 校验必须的参数
        if (TextUtils.isEmpty(webActUrl)) {
            // Thrown from onCreate, so an empty URL fails when the fragment is created rather than
            // leaving a blank page.
            throw new IllegalArgumentException("not found param webActUrl");
        }

        // Only inside the main activity is loading deferred and the navigation log tag used; any
        // other host loads without lazy loading under the plain web tag.
        boolean isHomeWebView = getActivity() instanceof MainActivity;
        setLazyLoadEnabled(isHomeWebView);
        setLogTag(isHomeWebView ? "NavigationWebEvent" : "webEvent");

        setPageRecordListener(new PageRecord.PageRecordListener() {
            @Override
            public void onActivated(PageRecord pageRecord) {
                // Each activation of the page record logs a webAct event that carries webActId.
                pageRecord.createEvent("webAct").withId(webActId).commit();
            }
        });
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        final ProgressBar progressBar = (ProgressBar) findChildView(R.id.progress_webFragment);
        WebView webView = (WebView) findChildView(R.id.web_webFragment);

        // 显式设置WebChromeClient，onJsAlert交由默认实现处理
        // noinspection EmptyMethod
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView webView, String url, String message, JsResult result) {
                return super.onJsAlert(webView, url, message, result);
            }
        });

        webViewBridge = new WebViewManager(webView);

        webJsFeature = new WebViewJsBridge(getActivity(), getDefaultLogger(), webViewBridge);
        // Registered under the name that page scripts use to reach the bridge.
        webViewBridge.addJsInterface(webJsFeature, "selrovan");

        webViewBridge.setPageListener(new WebViewManager.PageListener() {
            @Override
            public void onPageStart() {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onProgress(int progress) {
                progressBar.setProgress(progress);
            }

            @Override
            public void onError() {
                // Both error and finish hide the bar, so a failed load does not leave it showing.
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onPageFinish() {
                progressBar.setVisibility(View.GONE);
            }
        });

        // Called after the bridge and page listener are in place.
        webJsFeature.onCreateView();
    }

    @Override
    public final int getLayoutResId() {
        return R.layout.fragment_web;
    }

    @Override
    public final boolean isViewReady() {
        return loaded;
    }

    @Override
    public final void showData() {

    }

    @Override
    public final void loadData() {
        // Set before loading starts, so isViewReady turns true while the page is still loading;
        // showData stays empty because the WebView draws the page itself.
        loaded = true;
        webViewBridge.load(webActUrl);
        beginExternalProcess();
    }

    @Override
    public final void onVisibilityUpdated(boolean oldVisibility, boolean newVisibility) {
        super.onVisibilityUpdated(oldVisibility, newVisibility);
        if (oldVisibility) {
            webViewBridge.onShow();
        } else {
            webViewBridge.onHide();
        }
    }

    @Override
    public final void scrollToTop() {
        ScrollToTopHelper.scrollWebViewToTop(webViewBridge.webView);
    }

    @Override
    public final void onDestroyView() {
        // The JS bridge is shut down first, then cookies are cleared and the WebView destroyed,
        // all before the base class's onDestroyView runs.
        webJsFeature.onDestroyView();
        RequestUtil.clearCookies();
        webViewBridge.destroy();
        super.onDestroyView();
    }
}
