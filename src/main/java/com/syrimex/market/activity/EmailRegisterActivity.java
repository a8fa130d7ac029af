/*
 * Hosts EmailRegisterFragment in the shared fragment layout and answers its two host callbacks.
 * The fragment calls isSdk to learn whether an SDK caller started the flow. It reports a finished
 * registration through onRegisterSuccess, which returns the account and user name as an activity
 * result and then finishes. launch only builds the intent, so callers must start it for result to
 * read RETURN_SERIALIZABLE_ACCOUNT and RETURN_STRING_ACCOUNT.
 */
package com.syrimex.market.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;

import com.syrimex.market.R;
import com.syrimex.market.TemplateActivity;
import com.syrimex.market.feature.account.AccountInfo;
import com.syrimex.market.fragment.EmailRegisterFragment;
import com.syrimex.market.log.PageHistoryDisabled;
import com.syrimex.market.mainui.ScrollToTopHelper;
import com.syrimex.market.skin.SkinConfig;
import com.syrimex.market.skin.SkinType;
import com.syrimex.market.skin.StatusBarColor;
import com.syrimex.market.skin.StatusBarStyle;

/**
 * 邮箱注册页面
 */
@PageHistoryDisabled
@SkinConfig(type = SkinType.TRANSPARENT)
@StatusBarStyle(getColor = StatusBarColor.DARK)
public class EmailRegisterActivity extends TemplateActivity implements EmailRegisterFragment.SdkModeHost, EmailRegisterFragment.RegisterSuccessListener {

    /**
     * Read from PARAMS_FROM_SDK in isValidIntent. It stays false when the intent is null or the
     * extra is absent.
     */
    private boolean fromSdk;

    @Override
    public final boolean isValidIntent(Intent intent, Bundle savedInstanceState) {
        if (intent != null) {
            fromSdk = intent.getBooleanExtra("PARAMS_FROM_SDK", false);
        }
        // Every launch is accepted, because a missing flag simply means a non-SDK launch.
        return true;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_fragments;
    }

    @Override
    public void initViews() {
        EmailRegisterFragment fragment = new EmailRegisterFragment();
        // replace swaps out any fragment already in the content frame, so only one register
        // fragment is attached.
        getSupportFragmentManager().beginTransaction().replace(R.id.frame_fragments_content, fragment).commit();

        // This is an ARGB color: black with alpha 0xE6, about 90% opaque.
        getToolbar().setBackIconColor(Color.parseColor("#E6000000"));
    }

    @Override
    public final void initListeners() {

    }

    @Override
    public void initData() {
        setTitle(null);
    }

    public static Intent launch(Context context, boolean fromSdk) {
        Intent intent = new Intent(context, EmailRegisterActivity.class);
        intent.putExtra("PARAMS_FROM_SDK", fromSdk);
        return intent;
    }

    @Override
    public void onRegisterSuccess(AccountInfo account, String userName) {
        Intent intent = new Intent();
        intent.putExtra("RETURN_SERIALIZABLE_ACCOUNT", account);
        intent.putExtra("RETURN_STRING_ACCOUNT", userName);
        // Both extras travel in the result intent together with RESULT_OK. Any other exit, such as
        // Back, leaves the default canceled result.
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public boolean isSdk() {
        return fromSdk;
    }

    @Override
    public void scrollToTop() {
        ScrollToTopHelper.scrollChildFragmentsToTop(getSupportFragmentManager());
    }
}
