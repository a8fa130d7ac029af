/*
 * Shows a two-tab pager of time-axis lists, reservations first and open service second. It can be
 * opened either by a VIEW link whose host matches the reserve jump type or by an explicit intent
 * built with createIntent. onCreate reads the parameters first and finishes before any layout if
 * none could be taken. It then builds both fragments, attaches them to the pager, and styles the
 * tab strip and binds it to the pager. Double-clicking a tab and scrollToTop both scroll every
 * child fragment to the top, and the toolbar gains a download menu.
 */
package com.syrimex.market.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.syrimex.market.BaseActivity2;
import com.syrimex.market.R;
import com.syrimex.market.fragment.OpenServiceTimeAxisFragment;
import com.syrimex.market.fragment.ReserveTimeAxisFragment;
import com.syrimex.market.log.PageHistoryDisabled;
import com.syrimex.market.mainui.ScrollToTopHelper;
import com.syrimex.market.mainui.TabPagerAdapter;
import com.syrimex.market.mainui.TabStripStyler;
import com.syrimex.market.util.NumberParser;
import com.syrimex.market.view.ViewPagerCompat;
import com.syrimex.market.widget.simpletoolbar.DownloadMenu;
import com.syrimex.market.widget.simpletoolbar.SimpleToolbar;

import me.evdanor.adapter.FragmentArrayPagerAdapter;
import me.evdanor.psts.PagerSlidingTabStrip;

@PageHistoryDisabled
public class ReserveOnLineAppListActivity extends BaseActivity2 {


    private ViewPagerCompat viewPager;
    private PagerSlidingTabStrip tabStrip;

    /**
     * These four values are passed only to ReserveTimeAxisFragment, except title, which is used
     * only for the screen title.
     */
    private String showPlace;
    private int distinctId;
    private String title;
    private int parentId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 从链接或 Intent 中获取参数
        boolean paramSuccess = false;
        Intent intent = getIntent();
        if (intent != null) {
            String linkAction = intent.getAction();
            if (Intent.ACTION_VIEW.equals(linkAction)) {
                Uri linkUri = intent.getData();
                if (linkUri != null) {
                    String linkHost = linkUri.getHost();
                    // The host is compared case-insensitively, and any other host leaves
                    // paramSuccess false, so the activity finishes.
                    if (getString(R.string.jump_type_reserve).equalsIgnoreCase(linkHost)) {
                        String linkQuery = linkUri.getEncodedQuery();
                        if (linkQuery != null && linkQuery.trim().length() > 0) {
                            paramSuccess = true;
                            showPlace = linkUri.getQueryParameter(getString(R.string.jump_param_reserve_showPlace));
                            // A missing or unparsable distinctId becomes 0 on this path, not -1 as
                            // from the extras. parentId is not read from links, so it keeps its
                            // field default of 0.
                            distinctId = NumberParser.parseInt(linkUri.getQueryParameter(getString(R.string.jump_param_reserve_distinctId)), 0);
                            title = linkUri.getQueryParameter(getString(R.string.jump_param_reserve_title));
                        }
                    }
                }
            } else {
                // Any non-VIEW intent is accepted even without extras, with missing strings left
                // null and missing ints set to -1.
                paramSuccess = true;
                showPlace = intent.getStringExtra("showPlace");
                distinctId = intent.getIntExtra("distinctId", -1);
                title = intent.getStringExtra("title");
                parentId = intent.getIntExtra("parentId", -1);
            }
        }

        if (!paramSuccess) {
            finish();
            return;
        }

        setContentView(R.layout.fragment_view_pager);

        // A null or empty title falls back to the default reserve title.
        setTitle(TextUtils.isEmpty(title) ? getString(R.string.title_reserve) : title);

        viewPager = (ViewPagerCompat) findViewById(R.id.pager_viewPagerFragment_content);
        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabStrip_viewPagerFragment_tabs);

        tabStrip.setOnDoubleClickTabListener(new PagerSlidingTabStrip.OnDoubleClickTabListener() {
            @Override
            public final void onDoubleClickTab() {
                ScrollToTopHelper.scrollChildFragmentsToTop(getSupportFragmentManager());
            }
        });

        final ReserveTimeAxisFragment reserveTimeAxisFragment = ReserveTimeAxisFragment.newInstance(showPlace, distinctId, parentId);
        reserveTimeAxisFragment.setUserVisibleHint(false);
        final OpenServiceTimeAxisFragment openServiceTimeAxisFragment = OpenServiceTimeAxisFragment.newInstance();
        openServiceTimeAxisFragment.setUserVisibleHint(false);
        // The array order fixes the tab order, with index 0 for reservations and 1 for open
        // service.
        Fragment[] tabFragments = new Fragment[]{
                reserveTimeAxisFragment, openServiceTimeAxisFragment
        };

        viewPager.setAdapter(new FragmentArrayPagerAdapter(getSupportFragmentManager(), tabFragments));

        new TabStripStyler(getBaseContext(), tabStrip).applyStyle();

        toolbarHelper.setShadowEnabled(false);

        tabStrip.setViewPager(viewPager);

        // The tab labels must follow the same order as tabFragments, or the titles will sit over
        // the wrong lists.
        TabPagerAdapter tabPagerAdapter = new TabPagerAdapter(this, new String[]{
                getString(R.string.text_tab_app_reserve),
                getString(R.string.text_tab_app_open_service)
        }, (byte) 0);
        tabStrip.setTabViewFactory(tabPagerAdapter);
        tabStrip.setOnClickTabListener(new PagerSlidingTabStrip.OnClickTabListener() {
            @Override
            public final void onClickTab(int position) {

            }
        });
    }

    /**
     * Builds the explicit intent that onCreate reads in its non-VIEW branch, so these extra keys
     * must match the ones read there.
     */
    public static Intent createIntent(Context context, String place, String title, int distinctId, int parentId) {
        Intent intent = new Intent(context, ReserveOnLineAppListActivity.class);
        intent.putExtra("showPlace", place);
        intent.putExtra("title", title);
        intent.putExtra("distinctId", distinctId);
        intent.putExtra("parentId", parentId);
        return intent;
    }

    @Override
    public final void onToolbarAttached(SimpleToolbar simpleToolbar) {
        super.onToolbarAttached(simpleToolbar);
        // Adds the download menu to the toolbar once it is attached, after the base class has set
        // the toolbar up.
        simpleToolbar.addMenuItem(new DownloadMenu(this));
    }

    @Override
    public final void scrollToTop() {
        ScrollToTopHelper.scrollChildFragmentsToTop(getSupportFragmentManager());
    }
}
