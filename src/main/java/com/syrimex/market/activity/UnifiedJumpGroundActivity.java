/*
 * Entry point for app-scheme links. isValidIntent accepts only a data URI whose scheme matches the
 * jump scheme and whose host names a known page, and it picks that page's fragment and title. The
 * topic-list host is the only one mapped, and initData shows the chosen fragment in the content
 * frame.
 */
package com.syrimex.market.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.syrimex.market.R;
import com.syrimex.market.TemplateActivity;
import com.syrimex.market.fragment.TopicListFragment;
import com.syrimex.market.log.PageHistoryDisabled;
import com.syrimex.market.mainui.ScrollToTopHelper;

@PageHistoryDisabled
public class UnifiedJumpGroundActivity extends TemplateActivity {
    private String pageTitle;
    private Fragment targetFragment;

    @Override
    public final boolean isValidIntent(Intent intent, Bundle savedInstanceState) {
        Uri uri = intent.getData();
        String scheme = uri != null ? uri.getScheme() : null;
        String host = uri != null ? uri.getHost() : null;
        // A missing URI, scheme or host rejects the intent at once. The scheme comparison ignores
        // case, so an upper-case scheme is also accepted.
        if (TextUtils.isEmpty(scheme)
                || !getString(R.string.jump_scheme).equalsIgnoreCase(scheme)
                || TextUtils.isEmpty(host)) {
            return false;
        }

        if (getString(R.string.jump_type_topicList).equalsIgnoreCase(host)) { // 专题列表
            targetFragment = new TopicListFragment();
            pageTitle = getString(R.string.text_page_title_topic_list);
        }

        // An unrecognised host leaves targetFragment null, so the intent is rejected.
        return targetFragment != null && !TextUtils.isEmpty(pageTitle);
    }

    @Override
    public final void initViews() {

    }

    @Override
    public final void initData() {
        setTitle(pageTitle);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.frame_fragments_content, targetFragment)
                .commit();
    }

    @Override
    public final void initListeners() {

    }

    @Override
    public final int getLayoutResId() {
        return R.layout.activity_fragments;
    }

    @Override
    public final void scrollToTop() {
        ScrollToTopHelper.scrollChildFragmentsToTop(getSupportFragmentManager());
    }
}
