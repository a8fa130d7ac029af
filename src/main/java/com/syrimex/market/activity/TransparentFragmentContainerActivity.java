/*
 * A generic container that creates a fragment from its class name and shows it under a
 * transparent-skin toolbar whose alpha follows the fragment. createIntent captures a fragment's
 * class name and arguments. isValidIntent reads them back along with the title and the
 * download-icon flag, and requires a class name. initData creates the fragment by reflection,
 * gives it the arguments and swaps it in, finishing if creation fails. Back presses are first
 * offered to visible fragments that can intercept them.
 */
package com.syrimex.market.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.syrimex.market.SelroVanFragment;
import com.syrimex.market.ButterKnifeTemplateActivity;
import com.syrimex.market.LayoutId;
import com.syrimex.market.R;
import com.syrimex.market.log.PageHistoryDisabled;
import com.syrimex.market.mainui.ScrollToTopHelper;
import com.syrimex.market.skin.SkinConfig;
import com.syrimex.market.skin.SkinType;
import com.syrimex.market.widget.simpletoolbar.DownloadMenu;
import com.syrimex.market.widget.simpletoolbar.SimpleToolbar;
import com.syrimex.market.widget.simpletoolbar.ToolbarWrapper;

import java.util.List;

@LayoutId(layoutId = R.layout.activity_fragments)
@PageHistoryDisabled
@SkinConfig(type = SkinType.TRANSPARENT)
public class TransparentFragmentContainerActivity extends ButterKnifeTemplateActivity implements ToolbarWrapper.AlphaListener {
    private String pageTitle;
    private String fragmentClassName;
    private Bundle fragmentParams;
    private Boolean showDownloadIcon;

    /**
     * Only the fragment's class and arguments travel in the intent, not the instance, so a fresh
     * one is built in initData. The title is sent as null and the download icon is always on.
     */
    public static Intent createIntent(Activity context, Fragment fragment) {
        Intent intent = new Intent(context, TransparentFragmentContainerActivity.class);
        intent.putExtra("PARAM_REQUIRED_STRING_PAGE_TITLE", (String) null);
        intent.putExtra("PARAM_REQUIRED_STRING_FRAGMENT_CLASS_NAME", fragment.getClass().getName());
        intent.putExtra("PARAM_REQUIRED_BUNDLE_FRAGMENT_PARAMS", fragment.getArguments());
        intent.putExtra("PARAM_REQUIRED_BOOLEAN_IS_SHOW_DOWNLOAD_ICON", true);
        return intent;
    }

    @Override
    public final boolean isValidIntent(Intent intent, Bundle savedInstanceState) {
        pageTitle = intent.getStringExtra("PARAM_REQUIRED_STRING_PAGE_TITLE");
        fragmentClassName = intent.getStringExtra("PARAM_REQUIRED_STRING_FRAGMENT_CLASS_NAME");
        fragmentParams = intent.getBundleExtra("PARAM_REQUIRED_BUNDLE_FRAGMENT_PARAMS");
        // Defaults to false when absent, so an intent not built by createIntent shows no download
        // menu.
        showDownloadIcon = intent.getBooleanExtra("PARAM_REQUIRED_BOOLEAN_IS_SHOW_DOWNLOAD_ICON", false);
        if (TextUtils.isEmpty(fragmentClassName)) {
            return false;
        }
        return true;
    }

    @Override
    public final void initViews() {
    }

    @Override
    public final void initData() {
        setTitle(pageTitle);
        Fragment fragment = null;
        try {
            // Reflection needs an accessible no-argument constructor. Any failure, including an
            // unknown class name or a class that is not a Fragment, leaves fragment null and
            // closes the activity.
            fragment = (Fragment) Class.forName(fragmentClassName).newInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (fragment != null) {
            fragment.setArguments(fragmentParams);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.frame_fragments_content, fragment)
                    .commit();
        } else {
            finish();
        }
    }

    @Override
    public final void initListeners() {

    }

    @Override
    public final void onToolbarAttached(SimpleToolbar toolbar) {
        super.onToolbarAttached(toolbar);
        if (showDownloadIcon) {
            toolbar.addMenuItem(new DownloadMenu(this));
        }
    }

    @Override
    public void onBackPressed() {
        boolean done = false;
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments != null && fragments.size() > 0) {
            for (Fragment fragment : fragments) {
                // A fragment consumes the back press only when all four hold: it implements
                // BackInterceptor, it is a SelroVanFragment, it is currently visible to the user,
                // and intercept() returns true. The first such fragment stops the loop and keeps
                // the activity open.
                if (fragment != null
                        && fragment instanceof FragmentContainerActivity.BackInterceptor
                        && fragment instanceof SelroVanFragment
                        && ((SelroVanFragment) fragment).userVisibleController.isUserVisible()
                        && ((FragmentContainerActivity.BackInterceptor) fragment).intercept()) {
                    done = true;
                    break;
                }
            }
        }

        if (!done) {
            super.onBackPressed();
        }
    }

    @Override
    public final void scrollToTop() {
        ScrollToTopHelper.scrollChildFragmentsToTop(getSupportFragmentManager());
    }

    @Override
    public final void onAlphaChanged(float alpha) {
        // Uses the same toolbar fade call as the scroll-driven page, but here the value comes from
        // the fragment through ToolbarWrapper.
        toolbarHelper.applySkinAlpha(alpha, false, true);
    }
}
