/*
 * Hosts the activity list in a single fragment: a non-empty "packageName" extra selects the
 * per-app list fragment, and otherwise the general list is shown. Both fragments get the caller's
 * page name and the package name as arguments, and each creation stores the current time under
 * "activity_time".
 */
package com.syrimex.market.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.syrimex.market.BaseActivity2;
import com.syrimex.market.PrefsHelper;
import com.syrimex.market.R;
import com.syrimex.market.fragment.ActListFragment;
import com.syrimex.market.fragment.ActListFragmentByApp;
import com.syrimex.market.log.PageHistoryDisabled;
import com.syrimex.market.log.PageInfo;
import com.syrimex.market.mainui.ScrollToTopHelper;

/**
 * 活动界面
 */
@PageHistoryDisabled
public class ActListActivity extends BaseActivity2 {
    /**
     * 启动活动列表页面
     *
     * @param context Context
     */
    public static void start(Context context, String from) {
        Intent intent = new Intent();
        intent.setClass(context, ActListActivity.class);
        intent.putExtra("from_page", from);
        context.startActivity(intent);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(R.string.title_act);

        setContentView(R.layout.activity_fragments);
        Fragment fragment;
        // An absent extra and an empty string both count as empty here.
        if(TextUtils.isEmpty(getIntent().getStringExtra("packageName"))){
            fragment = new ActListFragment();
        } else {
            fragment = new ActListFragmentByApp();
        }

        Bundle data = new Bundle();
        // The raw "from_page" extra is parsed into PageInfo, and only its pageName is passed on to
        // the fragment.
        data.putString("from_page", new PageInfo(getIntent().getStringExtra("from_page")).pageName);
        data.putString("packageName", getIntent().getStringExtra("packageName"));
        fragment.setArguments(data);
        getSupportFragmentManager().beginTransaction().replace(R.id.frame_fragments_content, fragment).commit();

        // Stores the moment the list was opened, in milliseconds since the epoch.
        PrefsHelper.putLong(getBaseContext(), null, "activity_time", System.currentTimeMillis());
    }

    @Override
    public final void scrollToTop() {
        ScrollToTopHelper.scrollChildFragmentsToTop(getSupportFragmentManager());
    }
}
