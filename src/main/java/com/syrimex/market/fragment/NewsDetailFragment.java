/*
 * Shows one news item in a WebView, given a non-zero id and a non-empty URL as arguments.
 * onViewStateRestored wires a JS bridge, a deep-link URL interceptor and a progress bar to the
 * page. The URL loads in loadData, which also sets the ready flag. Visibility changes are passed
 * to the web manager, and teardown releases the bridge, clears cookies and destroys the WebView.
 */
package com.syrimex.market.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.syrimex.market.SelroVanFragment;
import com.syrimex.market.R;
import com.syrimex.market.activity.MainActivity;
import com.syrimex.market.feature.jsbridge.ContentJsBridge;
import com.syrimex.market.feature.jsbridge.DeepLinkHandler;
import com.syrimex.market.log.PageRecord;
import com.syrimex.market.mainui.ScrollToTopHelper;
import com.syrimex.market.mainui.WebViewManager;
import com.syrimex.market.util.RequestUtil;

public class NewsDetailFragment extends SelroVanFragment {

    private int newsId;
    private String newsUrl;
    private boolean loaded;

    private ContentJsBridge jsBridge;
    private WebViewManager webController;

    /**
     * The two values travel as fragment arguments, so onCreate can read them again after the
     * fragment is recreated.
     */
    public static NewsDetailFragment newInstance(int newsId, String newsUrl) {
        NewsDetailFragment fragment = new NewsDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("PARAM_REQUIRED_INT_NEWS_ID", newsId);
        bundle.putString("PARAM_REQUIRED_STRING_NEWS_URL", newsUrl);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arguments = getArguments();
        if (arguments != null) {
            newsId = arguments.getInt("PARAM_REQUIRED_INT_NEWS_ID");
            newsUrl = arguments.getString("PARAM_REQUIRED_STRING_NEWS_URL");
        }
        // Bundle.getInt returns 0 for a missing key, so 0 counts as absent and fails fast, as does
        // a null or empty URL.
        if (newsId == 0) {
            throw new IllegalArgumentException("not found param newsId");
        }
        if (TextUtils.isEmpty(newsUrl)) {
            throw new IllegalArgumentException("not found param newsUrl");
        }

        // Lazy loading is enabled only inside MainActivity, and the log tag records which host
        // shows the page.
        boolean isMainHolder = getHostActivity() instanceof MainActivity;
        setLazyLoadEnabled(isMainHolder);

        String logTag = isMainHolder ? "NavigationNewsDetail" : "NewsDetail";
        setLogTag(logTag);

        // Each time the page record activates, a "news" event carrying the news id is committed.
        setPageRecordListener(new PageRecord.PageRecordListener() {
            @Override
            public void onActivated(PageRecord pageRecord) {
                pageRecord.createEvent("news")
                        .setId(newsId)
                        .commit();
            }
        });
    }

    @Override
    public final void onViewStateRestored(View view, Bundle savedInstanceState) {
        final ProgressBar progressBar = (ProgressBar) findChildView(R.id.progress_webFragment);
        WebView webView = (WebView) findChildView(R.id.web_webFragment);
        webController = new WebViewManager(webView);

        // The bridge and the deep-link interceptor share the fragment's default logger.
        jsBridge = new ContentJsBridge(getHostActivity(), getDefaultLogger(), webController);
        // Pages reach the bridge under the name "selrovan".
        webController.addJsInterface(jsBridge, "selrovan");
        webController.setUrlInterceptor(new DeepLinkHandler(getHostActivity(), getDefaultLogger()));
        // The progress bar appears when a page starts, follows the load progress, and hides on
        // finish or error.
        webController.setPageListener(new WebViewManager.PageListener() {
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
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onPageFinish() {
                progressBar.setVisibility(View.GONE);
            }
        });
        jsBridge.onCreateView();
    }

    @Override
    public final boolean isViewReady() {
        // True once loadData has started the load, whether or not the page has finished.
        return loaded;
    }

    @Override
    public final void loadData() {
        // The flag is set before loading so isViewReady reports ready from this point on.
        loaded = true;
        webController.load(newsUrl);
        beginExternalProcess();
    }

    @Override
    public final void showData() {

    }

    @Override
    public final void scrollToTop() {
        ScrollToTopHelper.scrollWebViewToTop(webController.webView);
    }

    @Override
    public final void onVisibilityUpdated(boolean newVisible, boolean isPager) {
        super.onVisibilityUpdated(newVisible, isPager);
        if (newVisible) {
            webController.onShow();
        } else {
            webController.onHide();
        }
    }

    @Override
    public final void onDestroyView() {
        jsBridge.onDestroyView();
        RequestUtil.clearCookies();
        webController.destroy();
        super.onDestroyView();
    }

    @Override
    public final int getLayoutResId() {
        return R.layout.fragment_web;
    }
}
