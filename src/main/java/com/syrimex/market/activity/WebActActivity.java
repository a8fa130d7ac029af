/*
 * Opens a web event page either from an in-app jump URI or from a "url" extra, and hands the
 * address to a WebActFragment that fills the screen with the toolbar hidden. When no usable
 * address arrives, the activity closes without building its layout.
 */
package com.syrimex.market.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.syrimex.market.BaseActivity2;
import com.syrimex.market.R;
import com.syrimex.market.fragment.WebActFragment;
import com.syrimex.market.jump.JumpAction;
import com.syrimex.market.log.PageHistoryDisabled;
import com.syrimex.market.mainui.ScrollToTopHelper;
import com.syrimex.market.util.ToastUtils;

@PageHistoryDisabled
public class WebActActivity extends BaseActivity2 {
    private String url;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        boolean isValid;
        // A VIEW intent is accepted only if it has a query, passes JumpAction's check and names
        // the web event type as its host. The address is then read from that type's query
        // parameter.
        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            Uri uri = intent.getData();
            if (uri != null && !TextUtils.isEmpty(uri.getEncodedQuery())
                    && JumpAction.isJumpUri(getBaseContext(), uri)
                    && getString(R.string.jump_type_webEvent).equalsIgnoreCase(uri.getHost())) {
                url = uri.getQueryParameter(getString(R.string.jump_param_webEvent_url));
                isValid = true;
            } else {
                isValid = false;
            }
        } else {
            url = intent.getStringExtra("url");
            isValid = true;
        }

        // A well-formed launch with an empty address shows a toast before closing, while an
        // unrecognised URI closes without any message.
        if (isValid && TextUtils.isEmpty(url)) {
            ToastUtils.show(getBaseContext(), R.string.toast_webAct_end);
        }

        if (!isValid || TextUtils.isEmpty(url)) {
            finish();
            return;
        }

        setContentView(R.layout.activity_fragments);
        toolbarHelper.setVisible(false);
        setTitle(null);

        WebActFragment webFragment = WebActFragment.newInstance(url);
        getSupportFragmentManager().beginTransaction().
                replace(R.id.frame_fragments_content, webFragment).commit();
    }

    /**
     * Puts the address in the "url" extra, so the launch takes the non-VIEW branch in onCreate.
     */
    public static void start(Context context, String url) {
        Intent intent = new Intent(context, WebActActivity.class);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    @Override
    public final void scrollToTop() {
        ScrollToTopHelper.scrollChildFragmentsToTop(getSupportFragmentManager());
    }
}
