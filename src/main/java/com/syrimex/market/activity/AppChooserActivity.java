/*
 * Lets the user pick one app and returns it to the caller. With a positive group ID it shows a
 * search tab and a group tab; otherwise it shows only the search page, with the tab strip hidden.
 * isValidIntent reads the group ID before initData builds the pages. onAppChosen, the
 * AppChosenListener callback, returns the app as the "asset" extra with RESULT_OK and finishes.
 */
package com.syrimex.market.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.syrimex.market.R;
import com.syrimex.market.TemplateActivity;
import com.syrimex.market.fragment.ChooseAppFromGroupFragment;
import com.syrimex.market.fragment.ChooseAppFromSearchFragment;
import com.syrimex.market.log.PageName;
import com.syrimex.market.log.StatFactory;
import com.syrimex.market.mainui.ScrollToTopHelper;
import com.syrimex.market.mainui.TabPagerAdapter;
import com.syrimex.market.mainui.TabStripStyler;
import com.syrimex.market.model.AppInfo;
import com.syrimex.market.view.ViewPagerCompat;

import me.evdanor.adapter.FragmentArrayPagerAdapter;
import me.evdanor.psts.PagerSlidingTabStrip;

/**
 * APP选择器
 */
@PageName(value = "AppChooser")
public class AppChooserActivity extends TemplateActivity implements ChooseAppFromSearchFragment.AppChosenListener {
    /**
     * Stays 0 unless the intent carries PARAM_OPTIONAL_INT_GROUP_ID; only values above 0 add the
     * group tab.
     */
    private int groupId;

    /**
     * Request code passed to startActivityForResult when the launching context is an Activity;
     * hosts match it in onActivityResult.
     */
    public static final int REQUEST_CODE_CHOOSE_APP = 1201;

    private PagerSlidingTabStrip tabStrip;
    private ViewPagerCompat viewPager;

    /**
     * @param context 上下文对象
     * @return 用于方便启动
     */
    public static Intent createIntent(Context context) {
        return new Intent(context, AppChooserActivity.class);
    }

    /**
     * @param context 上下文对象
     * @param groupId ID、集合ID
     * @return 用于方便启动
     */
    public static Intent createIntent(Context context, int groupId) {
        return new Intent(context, AppChooserActivity.class).putExtra(
                "PARAM_OPTIONAL_INT_GROUP_ID", groupId);
    }

    /**
     * Opens the chooser from a view; an activity host gets the chosen app back in
     * onActivityResult under the "asset" extra.
     */
    public static void launch(Context context) {
        start(context, createIntent(context));
    }

    /**
     * Same routing as launch(Context), with the group ID put in the intent so the group tab
     * appears when it is above 0.
     */
    public static void launch(Context context, int groupId) {
        start(context, createIntent(context, groupId));
    }

    /**
     * Only an Activity can receive the result. Any other context starts the chooser with
     * FLAG_ACTIVITY_NEW_TASK, which Android requires when starting an activity from outside an
     * Activity, and no result comes back.
     */
    private static void start(Context context, Intent intent) {
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, REQUEST_CODE_CHOOSE_APP);
        } else {
            context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    @Override
    public final int getLayoutResId() {
        return R.layout.activity_app_chooser;
    }

    @Override
    public final boolean isValidIntent(Intent intent, Bundle savedInstanceState) {
        // The current groupId is used as the default, so a missing extra leaves 0; the method
        // never rejects an intent.
        groupId = intent.getIntExtra("PARAM_OPTIONAL_INT_GROUP_ID", groupId);
        return true;
    }

    @Override
    public final void initViews() {
        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabStrip_appChooserActivity);
        viewPager = (ViewPagerCompat) findViewById(R.id.pager_appChooserActivity);
    }

    @Override
    public final void initListeners() {
    }

    @Override
    public final void initData() {
        setTitle(R.string.title_app_chooser);
        // The tab titles are listed in the same order as the fragments, search first and group
        // second.
        if (groupId > 0) {// 显示搜索选项卡
            toolbarHelper.setEnabled(false);
            ChooseAppFromSearchFragment chooseAppFromSearchFragment = ChooseAppFromSearchFragment.newInstance(false);
            ChooseAppFromGroupFragment chooseAppFromGroupFragment = ChooseAppFromGroupFragment.newInstance(groupId);
            FragmentArrayPagerAdapter fragmentArrayAdapter = new FragmentArrayPagerAdapter(getSupportFragmentManager(), new Fragment[]{
                    chooseAppFromSearchFragment, chooseAppFromGroupFragment});
            viewPager.setAdapter(fragmentArrayAdapter);

            tabStrip.setTabViewFactory(new TabPagerAdapter(getBaseContext(),
                    new String[]{getString(R.string.arr_app_chooser_search), getString(R.string.arr_app_chooser_group)}));
            new TabStripStyler(getBaseContext(), tabStrip).applyStyle();
            tabStrip.setViewPager(viewPager);
        } else {// 隐藏选项卡，显示搜索界面
            // Without a group only the search fragment exists, so the strip is hidden and never
            // attached to the pager.
            tabStrip.setVisibility(View.GONE);
            ChooseAppFromSearchFragment chooseAppFromSearchFragment = ChooseAppFromSearchFragment.newInstance(false);
            FragmentArrayPagerAdapter fragmentArrayAdapter = new FragmentArrayPagerAdapter(getSupportFragmentManager(), new Fragment[]{chooseAppFromSearchFragment});
            viewPager.setAdapter(fragmentArrayAdapter);
        }
    }

    @Override
    public final void onAppChosen(AppInfo appInfo) {
        // Logs the choice, stores the app as the "asset" extra with RESULT_OK, then finishes, so
        // the caller receives it in onActivityResult.
        StatFactory.createEventBuilder("group_search").addParam("commentSelectApp", "").send(this);
        setResult(RESULT_OK, new Intent().putExtra("asset", appInfo));
        finish();
    }

    @Override
    public final void scrollToTop() {
        ScrollToTopHelper.scrollChildFragmentsToTop(getSupportFragmentManager());
    }
}
