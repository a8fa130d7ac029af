/*
 * Shows a red-envelope web page in a WebView after checking the launch intent, and sends the
 * device and account details to it as a POST form body. parseIntent fills fromPage and
 * redEnvelopeId first; onCreate then builds the view, registers the script bridge, the URL
 * interceptor and the progress listener, and posts the form. While the page is loaded, onResume
 * and onDestroy call its reloadPage and quitTimer script functions, and onDestroy also clears
 * cookies and destroys the WebView.
 */
package com.syrimex.market.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.syrimex.market.BaseActivity2;
import com.syrimex.market.R;
import com.syrimex.market.feature.RedPacketCache;
import com.syrimex.market.feature.jsbridge.DeepLinkHandler;
import com.syrimex.market.feature.jsbridge.TaskJsBridge;
import com.syrimex.market.jump.JumpAction;
import com.syrimex.market.log.PageName;
import com.syrimex.market.log.StatFactory;
import com.syrimex.market.mainui.ScrollToTopHelper;
import com.syrimex.market.mainui.WebViewManager;
import com.syrimex.market.util.DeviceUtil;
import com.syrimex.market.util.ScreenUtils;
import com.syrimex.market.util.StringUtils;
import com.syrimex.market.widget.FontDrawable;
import com.syrimex.market.widget.simpletoolbar.SimpleMenu;
import com.syrimex.market.widget.simpletoolbar.SimpleToolbar;

@PageName(value = "QiangHongBao")
public class HongBaoActivity extends BaseActivity2 {
    /**
     * parseIntent sets both fields before any view exists; a redEnvelopeId of 0 means no
     * particular envelope was asked for.
     */
    public String fromPage;
    public int redEnvelopeId = 0;
    ProgressBar progressBar;
    TaskJsBridge webFeature;
    private WebViewManager webViewWrapper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The intent is checked before setContentView, so a rejected link finishes with webFeature
        // and webViewWrapper still null, and onDestroy's null checks cover that path.
        if (!parseIntent()) {
            finish();
            return;
        }

        setContentView(R.layout.activity_web_page);
        progressBar = (ProgressBar) findViewById(R.id.progress_webPageActivity_progress);
        webViewWrapper = new WebViewManager((WebView) findViewById(R.id.web_webPageActivity_content));
        setTitle(R.string.title_hongBao);

        getToolbar().setBackIcon(FontDrawable.Icon.CANCEL_BIG);

        // The bridge gets the same wrapper it is registered on, so calls from the page and the
        // bridge's replies go through one WebView.
        webFeature = new TaskJsBridge(this, getPageLog(), webViewWrapper);
        // Scripts in the page reach the bridge as the global object selrovan.
        webViewWrapper.addJsInterface(webFeature, "selrovan");
        webViewWrapper.setUrlInterceptor(new DeepLinkHandler(this, getPageLog()));
        webViewWrapper.setPageListener(new WebViewManager.PageListener() {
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

        // The bridge's view setup runs after the interface, interceptor and listener are in place
        // and before the first load.
        webFeature.onCreateView();

        String homeUrl = "https://hongbao.market.example/welcome_index";
        // A nonzero id becomes the URL fragment; for id 15 the home address ends in
        // "welcome_index#15", while 0 leaves it unchanged.
        if (redEnvelopeId != 0) {
            homeUrl += "#" + redEnvelopeId;
        }

        // The body is form-encoded key=value pairs joined by "&"; only the device model and
        // fromPage go through an encoder, and the other values are appended as they are.
        StringBuilder paramBuilder = new StringBuilder();
        paramBuilder.append("uid=").append(RedPacketCache.getHongbao(this));
        paramBuilder.append("&guid=").append(DeviceUtil.getGuid(this));
        paramBuilder.append("&accoutUserName=").append((getFeatureInfo() != null ? getFeatureInfo().userName : null));
        paramBuilder.append("&deviceId=").append(ScreenUtils.getDeviceId(this));
        paramBuilder.append("&androidId=").append(ScreenUtils.getAndroidId(this));
        paramBuilder.append("&hardware=").append(StringUtils.encode(Build.MODEL));
        paramBuilder.append("&androidVersionCode=").append(Build.VERSION.SDK_INT);
        paramBuilder.append("&fromPage=").append(Uri.encode(fromPage));
        paramBuilder.append("&apiVer=").append(Integer.valueOf(22));

        byte[] postData = paramBuilder.toString().getBytes();
        // tell the page listener that loading starts, then post the parameters
        if (webViewWrapper.pageClient.getListener() != null) {
            webViewWrapper.pageClient.getListener().onPageStart();
        }
        // postUrl sends postData as the body of a POST request to homeUrl, so the parameters never
        // show in the address.
        webViewWrapper.webView.postUrl(homeUrl, postData);
    }

    private boolean parseIntent() {
        Intent intent = getIntent();
        // A VIEW intent is accepted only when it has a non-empty query, is recognised as a jump
        // URI and its host matches the red-envelope jump type, compared without case.
        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            Uri data = intent.getData();
            if (data == null || TextUtils.isEmpty(data.getEncodedQuery())) {
                return false;
            }
            if (!JumpAction.isJumpUri(getBaseContext(), data)) {
                return false;
            }
            if (!getString(R.string.jump_type_redEnvelope).equalsIgnoreCase(data.getHost())) {
                return false;
            }
            fromPage = data.getQueryParameter("from_page");
            // Integer.parseInt throws NumberFormatException for a missing or non-numeric id, so
            // redEnvelopeId stays 0 and the intent is still accepted.
            try {
                redEnvelopeId = Integer.parseInt(data.getQueryParameter("id"));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        } else {
            // Any other action is read from extras, where a missing id defaults to 0 and a missing
            // from_page to null.
            redEnvelopeId = intent.getIntExtra("id", 0);
            fromPage = intent.getStringExtra("from_page");
        }
        return true;
    }

    @Override
    public final void onToolbarAttached(SimpleToolbar toolbar) {
        super.onToolbarAttached(toolbar);
        // The single toolbar item opens the activity's instruction page in WebPageActivity and
        // logs an event.
        toolbar.addMenuItem(new SimpleMenu(getBaseContext()).setTextRes(R.string.activity_info).addItem(new SimpleMenu.ItemClickListener() {
            @Override
            public final void onClick(SimpleMenu menu) {
                WebPageActivity.start(
                        HongBaoActivity.this,
                        "https://hongbao.market.example/welcome_readme",
                        "活动说明",
                        "HongBaoInstruction");
                StatFactory.createEvent("activityInstructions").send(getBaseContext());
            }
        }));
    }

    @Override
    public void onResume() {
        super.onResume();
        // This also runs on the first resume right after onCreate, before the posted page may have
        // finished loading.
        if (webViewWrapper != null) {
            webViewWrapper.loadRaw("javascript:reloadPage()");
        }
    }

    @Override
    public void onDestroy() {
        // quitTimer is run before destroy, since script calls need the WebView to still be alive.
        CookieManager.getInstance().removeAllCookie();
        if (webFeature != null) {
            webFeature.onDestroyView();
        }
        if (webViewWrapper != null) {
            webViewWrapper.loadRaw("javascript:quitTimer()");
            webViewWrapper.destroy();
        }
        super.onDestroy();
    }

    @Override
    public final void scrollToTop() {
        ScrollToTopHelper.scrollWebViewToTop(webViewWrapper.webView);
    }
}
