/*
 * Loads a single web page in a WebView, with a progress bar that tracks loading, a page title and
 * a close icon. The address and title come either from an in-app jump URI or from extras set by
 * start. onCreate closes the activity when no address is found, and onDestroy releases the
 * WebViewManager.
 */
package com.syrimex.market.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.syrimex.market.BaseActivity2;
import com.syrimex.market.R;
import com.syrimex.market.jump.JumpAction;
import com.syrimex.market.mainui.ScrollToTopHelper;
import com.syrimex.market.mainui.WebViewManager;
import com.syrimex.market.notification.NotificationHelper;
import com.syrimex.market.widget.FontDrawable;

public class WebPageActivity extends BaseActivity2 {

    private String url;
    private String title;

    ProgressBar progressBar;

    private WebViewManager webController;
    private String pageName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        boolean isValid = false;
        Intent intent = getIntent();
        // A VIEW intent must have a query, pass JumpAction's check and use the web view type as
        // its host. The notification that carried the URI is then cancelled.
        if (Intent.ACTION_VIEW.equals(intent.getAction())) {    // 内部uri
            Uri uri = intent.getData();
            if (uri != null && !TextUtils.isEmpty(uri.getEncodedQuery())
                    && JumpAction.isJumpUri(getBaseContext(), uri)
                    && getString(R.string.jump_type_webView).equalsIgnoreCase(uri.getHost())) {
                url = uri.getQueryParameter(getString(R.string.jump_param_webView_url));
                title = uri.getQueryParameter(getString(R.string.jump_param_webView_pageTitle));
                NotificationHelper.getInstance(this).cancelNotificationFromIntent(intent);

                isValid = true;
            }
        } else {
            // Only the extras path can supply a page name; jump URIs always fall back to
            // "ShowWebPage" below.
            url = intent.getStringExtra("PARAM_REQUIRED_STRING_URL");
            title = intent.getStringExtra("PARAM_OPTIONAL_STRING_TITLE");
            pageName = intent.getStringExtra("PARAM_OPTIONAL_PAGE_NAME");
            isValid = true;
        }

        if (TextUtils.isEmpty(pageName)) {
            pageName = "ShowWebPage";
        }
        if (TextUtils.isEmpty(title)) {
            title = getString(R.string.title_webPage_default);
        }
        // An empty address invalidates either launch path, so a jump URI without the URL parameter
        // also just closes.
        if (TextUtils.isEmpty(url)) {
            isValid = false;
        }

        if (!isValid) {
            finish();
            return;
        }

        setContentView(R.layout.activity_web_page);
        logPageEvent(pageName);

        setTitle(title);
        getToolbar().setBackIcon(FontDrawable.Icon.CANCEL_BIG);

        progressBar = (ProgressBar) findViewById(R.id.progress_webPageActivity_progress);

        WebView webView = (WebView) findViewById(R.id.web_webPageActivity_content);
        webController = new WebViewManager(webView);
        // The progress bar appears when loading starts, follows the progress value, and is hidden
        // on both finish and error.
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

        webController.load(url);
    }

    @Override
    public final void scrollToTop() {
        ScrollToTopHelper.scrollWebViewToTop(webController.webView);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // onCreate returns before creating the controller when the launch was invalid, so it may
        // be null here.
        if (webController != null) {
            webController.destroy();
        }
    }

    /**
     * The title and page name may be null or empty; onCreate then substitutes the default title
     * and "ShowWebPage".
     */
    public static void start(Activity activity, String url, String title, String pageName) {
        Intent intent = new Intent(activity, WebPageActivity.class);
        intent.putExtra("PARAM_REQUIRED_STRING_URL", url);
        intent.putExtra("PARAM_OPTIONAL_STRING_TITLE", title);
        intent.putExtra("PARAM_OPTIONAL_PAGE_NAME", pageName);
        activity.startActivity(intent);
    }
}
