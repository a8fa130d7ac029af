/*
 * Lets the user pick an app from a search tab or a collection tab to add to the app set whose id
 * arrives in the intent. When a tab reports a chosen app, a server check first asks whether the
 * set already holds that app, and the add request is sent only when the answer is false. One
 * progress dialog spans both requests and is dismissed on every outcome. Each successful add
 * records the app's id and sets RESULT_OK, so the caller can tell the set changed.
 */
package com.syrimex.market.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;

import com.syrimex.market.R;
import com.syrimex.market.TemplateActivity;
import com.syrimex.market.dialog.ProgressDialog;
import com.syrimex.market.feature.account.AccountManager;
import com.syrimex.market.fragment.ChooseAppFromCollectFragment;
import com.syrimex.market.fragment.ChooseAppFromSearchFragment;
import com.syrimex.market.log.PageHistoryDisabled;
import com.syrimex.market.log.StatFactory;
import com.syrimex.market.mainui.ScrollToTopHelper;
import com.syrimex.market.mainui.TabPagerAdapter;
import com.syrimex.market.mainui.TabStripStyler;
import com.syrimex.market.model.AppInfo;
import com.syrimex.market.net.RequestError;
import com.syrimex.market.net.ResponseListener;
import com.syrimex.market.net.request.AppSetAppAddRequest;
import com.syrimex.market.net.request.AppSetVerifyAppRequest;
import com.syrimex.market.net.response.BaseResponse;
import com.syrimex.market.util.ToastUtils;

import java.util.ArrayList;

import me.evdanor.adapter.FragmentArrayPagerAdapter;
import me.evdanor.psts.PagerSlidingTabStrip;

@PageHistoryDisabled
public class AddAppToAppSetActivity extends TemplateActivity implements ChooseAppFromSearchFragment.AppChosenListener {
    private ViewPager viewPager;
    private PagerSlidingTabStrip tabStrip;
    /**
     * Must be positive; isValidIntent rejects the launch otherwise.
     */
    int appSetId;
    /**
     * Created on first use; holds distinct appInfo.category values for apps added while this
     * screen is open.
     */
    ArrayList<String> addedAppIds;

    @Override
    public final boolean isValidIntent(Intent intent, Bundle bundle) {
        // The fallback is the field's current value, which is 0 on a fresh instance, so a missing
        // extra fails the check below.
        appSetId = intent.getIntExtra("PARAM_REQUIRED_INT_APP_SET_ID", appSetId);
        return appSetId > 0;
    }
    @Override
    public final void initViews() {
        viewPager = (ViewPager) findViewById(R.id.pager_appChoose_content);
        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabStrip_appChoose_tabs);
        // Double-tapping a tab reports a stat event and scrolls both child fragments back to the
        // top.
        tabStrip.setOnDoubleClickTabListener(new PagerSlidingTabStrip.OnDoubleClickTabListener() {
            @Override
            public final void onDoubleClickTab() {
                StatFactory.createEventBuilder("ScrollToTopClick")
                        .addParam("secondTabClick", "normal")
                        .report(getBaseContext());
                ScrollToTopHelper.scrollChildFragmentsToTop(getSupportFragmentManager());
            }
        });
    }
    @Override
    public final void initData() {
        setTitle(R.string.title_chooseApp);

        toolbarHelper.setEnabled(false);

        String[] titles = new String[]{getString(R.string.arr_app_chooser_search), getString(R.string.arr_app_chooser_collect)};
        ChooseAppFromSearchFragment searchFragment = ChooseAppFromSearchFragment.newInstance(true);
        ChooseAppFromCollectFragment collectFragment = ChooseAppFromCollectFragment.newInstance();
        TabPagerAdapter tabAdapter = new TabPagerAdapter(this, titles);
        // Fragment order matches the titles array: index 0 is search and index 1 is collection.
        FragmentArrayPagerAdapter fragmentAdapter = new FragmentArrayPagerAdapter(getSupportFragmentManager(), new Fragment[]{searchFragment, collectFragment});
        viewPager.setAdapter(fragmentAdapter);
        // The limit equals the page count, 2, so neither tab's fragment is destroyed when the user
        // switches tabs.
        viewPager.setOffscreenPageLimit(viewPager.getAdapter().getCount());
        viewPager.setCurrentItem(0);
        new TabStripStyler(this, tabStrip).applyStyle();
        tabStrip.setTabViewFactory(tabAdapter);
        tabStrip.setViewPager(viewPager);

    }

    @Override
    public final void initListeners() {

    }

    @Override
    public final void scrollToTop() {
        ScrollToTopHelper.scrollChildFragmentsToTop(getSupportFragmentManager());
    }
    @Override
    public final void onAppChosen(final AppInfo appInfo) {
        // This dialog is shared by both nested callbacks, and each of their branches dismisses it.
        final ProgressDialog progressDialog = showLoadingDialog(getString(R.string.title_appSetChoose_progress_add));
        // 去服务器端检查一下
        AppSetVerifyAppRequest verifyRequest = new AppSetVerifyAppRequest(this, AccountManager.getTicket(getBaseContext()), appSetId, appInfo.category, new ResponseListener() {
            @Override
            public final void onSuccess(Object object) {
                BaseResponse verifyResponse = (BaseResponse) object;
                // A successful check whose data is false means the app is not yet in the set, so
                // the real add goes ahead; true means a duplicate, and anything else ends in a
                // generic failure toast.
                if (verifyResponse != null && verifyResponse.isSuccess() && !(Boolean) verifyResponse.data) {
                    // 验证通过，真正提交添加请求
                    new AppSetAppAddRequest(AddAppToAppSetActivity.this, AccountManager.getTicket(getBaseContext()), appSetId, appInfo, new ResponseListener() {
                        @Override
                        public final void onSuccess(Object object) {
                            BaseResponse addAppResponse = (BaseResponse) object;
                            progressDialog.dismiss();
                            if (addAppResponse != null && addAppResponse.isSuccess()) {
                                ToastUtils.show(getBaseContext(), R.string.toast_appSetChoose_add_success);
                                String appId = appInfo.category;
                                // The id is recorded only when it is non-empty; the success toast
                                // is shown either way.
                                if (!TextUtils.isEmpty(appId)) {
                                    if (addedAppIds == null) {
                                        addedAppIds = new java.util.ArrayList<>();
                                    }
                                    // Skipping known ids keeps the list distinct when the same app
                                    // is added twice.
                                    if (!addedAppIds.contains(appId)) {
                                        addedAppIds.add(appId);
                                    }
                                    // Once at least one app has been added, the result becomes
                                    // RESULT_OK and stays so for the rest of this screen.
                                    if (addedAppIds != null && addedAppIds.size() > 0) {
                                        setResult(Activity.RESULT_OK);
                                    }
                                }
                            } else {
                                // A server-supplied message takes precedence over the generic
                                // failure text.
                                if (addAppResponse != null && !TextUtils.isEmpty(addAppResponse.message)) {
                                    ToastUtils.showText(getBaseContext(), addAppResponse.message);
                                } else {
                                    ToastUtils.show(getBaseContext(), R.string.toast_appSetChoose_add_failure);
                                }
                            }
                        }

                        @Override
                        public final void onError(RequestError error) {
                            progressDialog.dismiss();
                            error.showMessage(AddAppToAppSetActivity.this);
                        }
                    }).commitFor(AddAppToAppSetActivity.this);
                    // The success event is sent as soon as the add request is submitted, before
                    // its outcome is known.
                    StatFactory.createEventWithString("selectAppSuccess", appInfo.name).send(AddAppToAppSetActivity.this);
                } else if (verifyResponse != null && verifyResponse.isSuccess() && (Boolean) verifyResponse.data) {
                    // 应用已经存在
                    progressDialog.dismiss();
                    ToastUtils.show(getBaseContext(), R.string.toast_appSetChoose_app_add_repeat);
                    StatFactory.createEventWithString("selectAppFails", appInfo.name).send(AddAppToAppSetActivity.this);
                } else {
                    progressDialog.dismiss();
                    // 未知的返回结果
                    ToastUtils.show(getBaseContext(), R.string.toast_appSetChoose_app_add_failure);
                    StatFactory.createEventWithString("selectAppFails", appInfo.name).send(AddAppToAppSetActivity.this);
                }
            }

            @Override
            public final void onError(RequestError error) {
                progressDialog.dismiss();
                error.showMessage(AddAppToAppSetActivity.this);
                // String concatenation turns a null app name into the text "null".
                StatFactory.createEventWithString("selectAppFails", ""+appInfo.name).send(AddAppToAppSetActivity.this);
            }
        });
        verifyRequest.commitFor(this);
    }

    @Override
    public final int getLayoutResId() {
        return R.layout.activity_appset_add_app;
    }
}
