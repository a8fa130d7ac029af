/*
 * Shows a user's activity in three swipeable tabs (comments, praise and liked apps) for the user
 * name passed in the intent. isValidIntent stores the name and rejects an empty one. initViews
 * builds the pages for that name, attaches them to the pager, styles the tab strip and links it to
 * the pager. Double-tapping a tab logs an event and scrolls the child fragments to the top, as
 * scrollToTop also does.
 */
package com.syrimex.market.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;

import com.syrimex.market.R;
import com.syrimex.market.TemplateActivity;
import com.syrimex.market.fragment.UserLikeAppListFragment;
import com.syrimex.market.fragment.UserPostCommentHomeFragment;
import com.syrimex.market.log.PageHistoryDisabled;
import com.syrimex.market.log.StatFactory;
import com.syrimex.market.mainui.ScrollToTopHelper;
import com.syrimex.market.mainui.TabPagerAdapter;
import com.syrimex.market.mainui.TabStripStyler;

import me.evdanor.adapter.FragmentArrayPagerAdapter;
import me.evdanor.psts.PagerSlidingTabStrip;

@PageHistoryDisabled
public class UserDynamicActivity extends TemplateActivity {
    private String userName;

    public static Intent createIntent(Context context, String userName) {
        Intent intent = new Intent(context, UserDynamicActivity.class);
        intent.putExtra("PARAM_REQUIRED_STRING_USER_NAME", userName);
        return intent;
    }

    @Override
    public final boolean isValidIntent(Intent intent, Bundle savedInstanceState) {
        // initViews builds every page from this name, so an empty name is refused here.
        userName = intent.getStringExtra("PARAM_REQUIRED_STRING_USER_NAME");
        return !TextUtils.isEmpty(userName);
    }

    @Override
    public final void initViews() {
        PagerSlidingTabStrip tabStrip = findViewById(R.id.tabStrip_viewPagerFragment_tabs);
        ViewPager viewPager = findViewById(R.id.pager_viewPagerFragment_content);

        setTitle(R.string.text_dynamic);

        toolbarHelper.setOpaque(false);

        // Titles and fragments are parallel arrays: the title at index i labels the page at index
        // i, so both arrays must change together.
        String[] titles = {
                getString(R.string.title_commentList_comment),
                getString(R.string.text_praise),
                getString(R.string.catefory_filter_good)
        };
        Fragment[] fragments = {
                UserPostCommentHomeFragment.newInstance(userName, null),
                UserPraiseListFragment.newInstance(userName, true),
                UserLikeAppListFragment.newInstance(userName)
        };

        viewPager.setAdapter(new FragmentArrayPagerAdapter(getSupportFragmentManager(), fragments));
        // The limit equals the page count, 3, so every page stays alive and no tab's fragment is
        // torn down when switching.
        viewPager.setOffscreenPageLimit(viewPager.getAdapter().getCount());

        TabStripStyler tabStripStyler = new TabStripStyler(this, tabStrip);
        tabStripStyler.applyStyle();

        tabStrip.setTabViewFactory(new TabPagerAdapter(this, titles));
        tabStrip.setViewPager(viewPager);
        tabStrip.setOnDoubleClickTabListener(new PagerSlidingTabStrip.OnDoubleClickTabListener() {
            @Override
            public void onDoubleClickTab() {
                // Logs a ScrollToTopClick event tagged secondTabClick=normal before scrolling.
                StatFactory.createEventBuilder("ScrollToTopClick").put("secondTabClick", "normal").send(getBaseContext());
                ScrollToTopHelper.scrollChildFragmentsToTop(UserDynamicActivity.this.getSupportFragmentManager());
            }
        });
    }

    @Override
    public final void initData() {

    }

    @Override
    public final void initListeners() {

    }

    @Override
    public final int getLayoutResId() {
        return R.layout.activity_user_dynamic;
    }

    @Override
    public final void scrollToTop() {
        ScrollToTopHelper.scrollChildFragmentsToTop(getSupportFragmentManager());
    }
}
