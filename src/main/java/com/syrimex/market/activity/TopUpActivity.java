/*
 * Opens the account top-up page in an embedded web view, or finishes straight away when
 * isSafeToShow reports false. The page address carries the stored user name, a signature and the
 * avatar address. The signature is the MD5 hex of a query-style string that joins the user name
 * with a fixed key. A PageListener keeps the progress bar visible and updated while a page loads
 * and hides it on finish or error. A toolbar menu opens the top-up history, signed the same way,
 * and onDestroy releases the web view helper.
 */
package com.syrimex.market.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.syrimex.market.BaseActivity2;
import com.syrimex.market.R;
import com.syrimex.market.download.increment.Md5Utils;
import com.syrimex.market.feature.account.AccountInfo;
import com.syrimex.market.feature.account.AccountManager;
import com.syrimex.market.log.PageName;
import com.syrimex.market.mainui.ScrollToTopHelper;
import com.syrimex.market.mainui.WebViewManager;
import com.syrimex.market.widget.FontDrawable;
import com.syrimex.market.widget.simpletoolbar.SimpleMenu;
import com.syrimex.market.widget.simpletoolbar.SimpleToolbar;

@PageName(value = "ShowChargeCenter")
public class TopUpActivity extends BaseActivity2 {
    ProgressBar progressBar;
    private WebViewManager webHelper;

    public static void launch(Activity baseContext) {
        baseContext.startActivity(new Intent(baseContext, TopUpActivity.class));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When this check fails, no layout is set and webHelper stays null, which is why onDestroy
        // tests it before use.
        if(isSafeToShow()){
            setContentView(R.layout.activity_web_page);
            setTitle(R.string.title_appBean_recharge);
            getToolbar().setBackIcon(FontDrawable.Icon.CANCEL_BIG);
            progressBar = findViewById(R.id.progress_webPageActivity_progress);
            WebView webView = findViewById(R.id.web_webPageActivity_content);
            webHelper = new WebViewManager(webView);
            webHelper.setPageListener(new WebViewManager.PageListener() {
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
            AccountInfo accountInfo = AccountManager.loadAccount(getBaseContext());
            // The signature input is the user name followed by the key, hashed in that order; the
            // history menu below builds it with the same recipe.
            String before = "username=" + accountInfo.userName + "&key=SECRET_KEY_PLACEHOLDER";
            String secretKey = Md5Utils.md5Hex(before);
            String url = "http://topup.example/income" + "?username=" + accountInfo.userName +
                    "&secret_key="+ secretKey + "&usericon="+ accountInfo.avatarUrl;
            webHelper.load(url);
        }else{
            finish();
        }
    }

    @Override
    public final void onToolbarAttached(SimpleToolbar toolbar) {
        super.onToolbarAttached(toolbar);
        // Each click reloads the account instead of reusing the one read in onCreate. It then
        // opens the history list in a WebPageActivity, signed like the main page but without the
        // avatar parameter, and logged under its own page name.
        toolbar.addMenuItem(new SimpleMenu(getBaseContext()).setTextRes(R.string.menu_appBean_recharge).addItem(new SimpleMenu.ItemClickListener() {
            @Override
            public void onClick(SimpleMenu simpleMenu) {
                AccountInfo accountInfo = AccountManager.loadAccount(getBaseContext());
                String before = "username=" + accountInfo.userName + "&key=SECRET_KEY_PLACEHOLDER";
                String secretKey = Md5Utils.md5Hex(before);
                String url = "http://topup.example/income_list" + "?username=" + accountInfo.userName +
                        "&secret_key="+ secretKey;
                WebPageActivity.start(TopUpActivity.this, url, getString(R.string.menu_appBean_recharge), "ShowChargeHistory");
            }
        }));
    }

    @Override
    public final void scrollToTop() {
        ScrollToTopHelper.scrollWebViewToTop(webHelper.webView);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (webHelper != null) {
            webHelper.destroy();
        }
    }
}
