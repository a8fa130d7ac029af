/*
 * Wraps one WebView. It configures the settings, sends the back key into page history, hands
 * downloads and non-web links to other apps, and reports progress, start, error and finish to an
 * optional PageListener. load adds apiVer and guid query parameters to the URL, while loadRaw
 * passes strings such as javascript: calls straight through. PageClient holds the listener and an
 * optional UrlInterceptor that sees each navigation first. The owner calls onShow and onHide to
 * notify the page and resume or pause the view, and calls destroy last, after which the WebView
 * must not be used.
 */
package com.syrimex.market.mainui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.syrimex.market.R;
import com.syrimex.market.feature.account.AccountManager;
import com.syrimex.market.feature.jsbridge.api.TagCallback;
import com.syrimex.market.log.StatFactory;
import com.syrimex.market.util.DeviceUtil;
import com.syrimex.market.util.ToastUtils;

/**
 * WebView管理器
 */

public final class WebViewManager {
    public WebView webView;
    /**
     * This is the WebViewClient installed in the constructor. Replacing the view's client
     * elsewhere would cut the listener and interceptor out.
     */
    public PageClient pageClient;

    @SuppressLint("SetJavaScriptEnabled")
    public WebViewManager(WebView webView) {
        this.webView = webView;

        this.webView.setHorizontalScrollBarEnabled(false);
        this.webView.setBackgroundColor(Color.TRANSPARENT);
        this.webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        this.webView.getSettings().setDomStorageEnabled(true);
        // Password and form-data saving are turned off for pages in this view.
        this.webView.getSettings().setSavePassword(false);
        this.webView.getSettings().setSaveFormData(false);
        this.webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        this.webView.getSettings().setUseWideViewPort(true);
        // Back goes to the previous page when there is history. Returning false otherwise lets the
        // key reach the activity.
        this.webView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (WebViewManager.this.webView.canGoBack()) {
                        WebViewManager.this.webView.goBack();
                        return true;
                    }
                }

                return false;
            }
        });
        // Installed before any load, so start, finish and error callbacks reach the listener.
        pageClient = new PageClient();
        this.webView.setWebViewClient(pageClient);
        this.webView.getSettings().setJavaScriptEnabled(true);
        // Downloads are not fetched here. The URL goes to whatever app handles ACTION_VIEW, and if
        // none is found the failure is only logged.
        this.webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                final Context context = WebViewManager.this.webView.getContext();
                final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                if (!(context instanceof Activity)) {
                    // 如果Context不是Activity环境的话就添加一个NEW_TASK
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                try {
                    context.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The listener gets onPageStart here before loading and again from PageClient.onPageStarted,
     * so it can see two start calls for one load.
     */
    public final void load(String url) {
        if (pageClient.getListener() != null) {
            pageClient.getListener().onPageStart();
        }
        this.webView.loadUrl(appendParams(url));
    }

    /**
     * No parameters are appended. This is used for the javascript: calls below.
     */
    public final void loadRaw(String url) {
        this.webView.loadUrl(url);
    }

    public final void destroy() {
        // Runs the page script quitTimer before teardown.
        loadRaw("javascript:quitTimer()");
        this.webView.removeAllViews();
        this.webView.destroy();
    }

    @SuppressLint({"JavascriptInterface", "AddJavascriptInterface"})
    public void addJsInterface(TagCallback object, String name) {
        // Exposes the object to page JavaScript under the given name, and every page loaded in
        // this view can reach it.
        this.webView.addJavascriptInterface(object, name);
    }

    public void setPageListener(PageListener l) {
        // Progress comes from a WebChromeClient, which exists only while a listener is set.
        // Passing null removes the chrome client as well.
        pageClient.setPageListener(l);
        if (pageClient.getListener() != null) {
            this.webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView webView, int newProgress) {
                    super.onProgressChanged(webView, newProgress);
                    pageClient.getListener().onProgress(newProgress);
                }
            });
        } else {
            this.webView.setWebChromeClient(null);
        }
    }

    public void setUrlInterceptor(UrlInterceptor l) {
        pageClient.setUrlInterceptor(l);
    }

    /**
     * Maps WebViewClient error codes to short names for stats. Any other code gives "unknown".
     */
    public static String errorName(int errorCode) {
        String errorName;

        switch (errorCode) {
            case WebViewClient.ERROR_TOO_MANY_REQUESTS:
                errorName = "too_many_request";
                break;
            case WebViewClient.ERROR_FILE_NOT_FOUND:
                errorName = "not_found";
                break;
            case WebViewClient.ERROR_BAD_URL:
                errorName = "bad_url";
                break;
            case WebViewClient.ERROR_REDIRECT_LOOP:
                errorName = "redirect_error";
                break;
            case WebViewClient.ERROR_TIMEOUT:
                errorName = "time_out";
                break;
            case WebViewClient.ERROR_CONNECT:
                errorName = "no_connection";
                break;
            case WebViewClient.ERROR_AUTHENTICATION:
                errorName = "auth_fail";
                break;
            case WebViewClient.ERROR_HOST_LOOKUP:
                errorName = "dns_no_response";
                break;
            default:
                errorName = "unknown";
        }
        return errorName;
    }

    private String appendParams(String url) {
        // A null or empty URL is returned unchanged.
        if (TextUtils.isEmpty(url)) {
            return url;
        }

        StringBuilder appenUrl = new StringBuilder();
        appenUrl.append(url);
        // Both checks are plain substring tests, so a URL that contains "apiVer" or "guid"
        // anywhere, even in its path, gets no such parameter added.
        if (!url.contains("apiVer")) {
            if (url.contains("?"))
                appenUrl.append("&apiVer=22");
            else
                appenUrl.append("?apiVer=22");
        }

        if (!url.contains("guid")) {
            if (appenUrl.indexOf("?") != -1)
                appenUrl.append("&guid=").append(DeviceUtil.getGuid(webView.getContext()));
            else
                appenUrl.append("?guid=").append(DeviceUtil.getGuid(webView.getContext()));
        }

        return appenUrl.toString();
    }

    /**
     * Tells the page it is visible, then resumes the WebView. WebView.onResume exists only from
     * Honeycomb on, hence the version check.
     */
    public final void onShow() {
        loadRaw("javascript:showPage()");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webView.onResume();
        }
    }

    /**
     * Mirror of onShow: it runs the page script hiddenPage, then pauses the view.
     */
    public final void onHide() {
        loadRaw("javascript:hiddenPage()");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webView.onPause();
        }
    }

    public interface PageListener {
        void onProgress(int progress);

        void onPageStart();

        void onError();

        void onPageFinish();
    }

    /**
     * Returning true claims the URL, so the view neither loads it nor hands it to another app.
     */
    public interface UrlInterceptor {
        boolean intercept(String url);
    }

    public final class PageClient extends WebViewClient {
        private PageListener listener;
        private UrlInterceptor urlInterceptor;

        public PageClient() {
            super();
        }

        public void setPageListener(PageListener pageListener) {
            this.listener = pageListener;
        }

        public void setUrlInterceptor(UrlInterceptor l) {
            this.urlInterceptor = l;
        }

        public PageListener getListener() {
            return this.listener;
        }

        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

            // Network images are blocked while the page loads and unblocked in onPageFinished, so
            // the text renders first.
            view.getSettings().setBlockNetworkImage(true);

            if (this.listener != null) {
                this.listener.onPageStart();
            }
        }

        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            // Logs the error with the code's name, the failing URL and the current user name, then
            // notifies the listener.
            super.onReceivedError(view, errorCode, description, failingUrl);

            // stat error
            StatFactory.createMetricEvent()
                    .logTagError("webView_page", errorCode, errorName(errorCode), failingUrl, AccountManager.getUserName(view.getContext()))
                    .lookup("magazine_err_stat")
                    .put("network_err", errorName(errorCode))
                    .send(view.getContext());

            if (this.listener != null) {
                this.listener.onError();
            }
        }

        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            // Restores image loading and records a page view before telling the listener.
            view.getSettings().setBlockNetworkImage(false);

            // stat page view
            StatFactory.createMetricEvent()
                    .logPageView(null, "")
                    .submit(view.getContext());

            if (this.listener != null) {
                this.listener.onPageFinish();
            }
        }

        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Any SSL error cancels the load, and the listener is not notified from here.
            handler.cancel();
        }

        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every path returns true. The interceptor, this view or another app takes each URL,
            // so the WebView never applies its default handling.
            if (urlInterceptor != null && urlInterceptor.intercept(url)) {
                return true;
            }

            // http, https and ftp URLs stay in this WebView through an explicit loadUrl, which
            // skips appendParams.
            if (url != null && (url.startsWith("http://") || url.startsWith("https://") || url.startsWith("ftp://"))) {
                view.loadUrl(url);
                return true;
            } else {
                // 如果不是以http://、https://、ftp://开头就交给系统找可处理的APP
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                Context context = view.getContext();
                if (!(context instanceof Activity)) {
                    // 如果不是Activity环境的话就添加一个NEW_TASK
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                try {
                    context.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                    // When no app can handle the URL, a toast shows it.
                    ToastUtils.showToast(context, context.getString(R.string.toast_webview_cannotOpenApp, url));
                }
                return true;
            }
        }
    }
}
