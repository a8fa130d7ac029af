/*
 * A generic host that shows any Fragment named in its intent. createIntent stores a title, the
 * fragment's class name and its arguments. isValidIntent reads them back and rejects a launch
 * without a class name. initData rebuilds the fragment by reflection, restores its arguments and
 * puts it in the content frame. Back presses are first offered to visible fragments that implement
 * BackInterceptor, and a download menu is added to the toolbar when the intent asks for one.
 */
package com.syrimex.market.activity;

import android.content.Context;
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
import com.syrimex.market.widget.simpletoolbar.DownloadMenu;
import com.syrimex.market.widget.simpletoolbar.SimpleToolbar;

import java.util.List;

@LayoutId(layoutId = R.layout.activity_fragments)
@PageHistoryDisabled
public class FragmentContainerActivity extends ButterKnifeTemplateActivity {

    //页面标题
    private String pageTitle;
    //页面所显示的Fragment的类全名
    private String fragmentClassName;
    //所显示的Fragment对应的参数Bundle
    private Bundle fragmentParams;

    //是不是要显示下载管理图标
    private Boolean showDownloadIcon;


    /**
     * 创建启动FragmentContainerActivity的Intent
     *
     * @param context      上下文
     * @param thePageTitle 页面标题
     * @param fragment     要显示的Fragment
     * @return Intent
     */

    public static Intent createIntent(Context context, String thePageTitle, Fragment fragment) {
        // Only the fragment's class name and its arguments go into the intent, not the instance. The
        // class therefore needs a public no-argument constructor for Class.newInstance.
        Intent intent = new Intent(context, FragmentContainerActivity.class);
        intent.putExtra("PARAM_REQUIRED_STRING_PAGE_TITLE", thePageTitle);
        intent.putExtra("PARAM_REQUIRED_STRING_FRAGMENT_CLASS_NAME", fragment.getClass().getName());
        intent.putExtra("PARAM_REQUIRED_BUNDLE_FRAGMENT_PARAMS", fragment.getArguments());
        return intent;
    }


    /**
     * 创建启动FragmentContainerActivity的特殊Intent，这个Intent会使得Toolbar显示一个下载管理图标
     *
     * @param context      上下文
     * @param thePageTitle 页面标题
     * @param fragment     要显示的Fragment
     * @return Intent
     */
    public static Intent createIntentWithDownloadIcon(Context context, String thePageTitle, Fragment fragment) {
        // Reuses createIntent and adds only the flag that isValidIntent reads back into
        // showDownloadIcon.
        Intent intent = createIntent(context, thePageTitle, fragment);
        intent.putExtra("PARAM_REQUIRED_BOOLEAN_IS_SHOW_DOWNLOAD_ICON", true);
        return intent;

    }


    @Override
    public boolean isValidIntent(Intent intent, Bundle savedInstanceState) {
        // pageTitle and fragmentParams may be null. Only a non-empty class name makes the intent
        // valid.
        pageTitle = intent.getStringExtra("PARAM_REQUIRED_STRING_PAGE_TITLE");
        fragmentClassName = intent.getStringExtra("PARAM_REQUIRED_STRING_FRAGMENT_CLASS_NAME");
        fragmentParams = intent.getBundleExtra("PARAM_REQUIRED_BUNDLE_FRAGMENT_PARAMS");
        showDownloadIcon = intent.getBooleanExtra("PARAM_REQUIRED_BOOLEAN_IS_SHOW_DOWNLOAD_ICON", false);
        return !TextUtils.isEmpty(fragmentClassName);
    }

    @Override
    public void initViews() {

    }

    @Override
    public void initListeners() {

    }

    @Override
    public void initData() {

        setTitle(pageTitle);

        Fragment fragment;
        try {
            // A missing class, a class that is not a Fragment, or a class without a public
            // no-argument constructor all throw here. The catch then finishes the activity without
            // showing anything.
            Class<Fragment> clazz = (Class<Fragment>) Class.forName(fragmentClassName);
            fragment = clazz.newInstance();
        } catch (Exception e) {
            e.printStackTrace();
            finish();
            return;
        }

        // The arguments are attached before the commit, so the fragment sees them from its first
        // lifecycle callback. A null Bundle leaves the fragment with no arguments.
        fragment.setArguments(fragmentParams);

        getSupportFragmentManager().beginTransaction().replace(R.id.frame_fragments_content, fragment).commit();
    }

    @Override
    public void scrollToTop() {
        ScrollToTopHelper.scrollChildFragmentsToTop(getSupportFragmentManager());
    }

    @Override
    public void onToolbarAttached(SimpleToolbar toolbar) {
        super.onToolbarAttached(toolbar);
        if (showDownloadIcon) {
            // show download icon if the flag raised
            toolbar.addMenuItem(new DownloadMenu(this));
        }
    }

    @Override
    public void onBackPressed() {
        // Only fragments that are both BackInterceptor and SelroVanFragment and currently visible
        // to the user are asked. The first one returning true consumes the back press.
        boolean intercept = false;
        // getFragments can contain null slots, which the loop skips.
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments != null && fragments.size() > 0) {
            for (Fragment fragment : fragments) {
                if (fragment == null) {
                    continue;
                }
                if (fragment instanceof BackInterceptor && fragment instanceof SelroVanFragment
                        && ((SelroVanFragment) fragment).userVisibleController.isVisibleToUser()) {
                    if (((BackInterceptor) fragment).intercept()) {
                        intercept = true;
                        break;
                    }
                }
            }
        }

        // When no fragment consumes the press, the activity's default back handling runs.
        if (!intercept) {
            super.onBackPressed();
        }
    }


    /**
     * Implemented by hosted fragments. Returning true consumes the back press; returning false
     * lets the next candidate fragment, and then the activity, handle it.
     */
    public interface BackInterceptor {
        boolean intercept();
    }
}
