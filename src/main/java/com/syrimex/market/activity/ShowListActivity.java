/*
 * Opens a list page from an ACTION_VIEW deep link whose host matches the showList jump type,
 * reading its settings from query parameters. onCreate first parses the URI; if no usable query is
 * found, it finishes without setting a layout. Otherwise it chooses the fragments: list type 5001
 * gives two tabbed lists (5001 and 5002), a nonzero banner id gives one
 * ShowListWithBannerFragment, and anything else gives one ShowListFragment. A tab double-click and
 * scrollToTop both forward to ScrollToTopHelper for the child fragments.
 */
package com.syrimex.market.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;

import com.syrimex.market.BaseActivity2;
import com.syrimex.market.R;
import com.syrimex.market.fragment.ShowListFragment;
import com.syrimex.market.fragment.ShowListWithBannerFragment;
import com.syrimex.market.log.IndexedKey;
import com.syrimex.market.log.PageHistoryDisabled;
import com.syrimex.market.log.StatFactory;
import com.syrimex.market.mainui.ScrollToTopHelper;
import com.syrimex.market.mainui.TabPagerAdapter;
import com.syrimex.market.mainui.TabStripStyler;
import com.syrimex.market.notification.NotificationHelper;
import com.syrimex.market.skin.SkinType;
import com.syrimex.market.util.NumberParser;
import com.syrimex.market.view.ViewPagerCompat;
import com.syrimex.market.widget.simpletoolbar.DownloadMenu;
import com.syrimex.market.widget.simpletoolbar.SimpleToolbar;
import com.syrimex.market.widget.simpletoolbar.ToolbarWrapper;

import me.evdanor.adapter.FragmentArrayPagerAdapter;
import me.evdanor.psts.PagerSlidingTabStrip;

@PageHistoryDisabled
public final class ShowListActivity extends BaseActivity2 {

    private String showPlace; // 展示位置
    private int listType; // 列表类型
    private int version; // 数据版本，默认为1
    private String pageTitle;
    private int parentId;  // 父级ID
    /**
     * When nonzero, both the toolbar style and the fragment type switch to the banner variant.
     */
    private int bannerDistinctId;

    private ViewPagerCompat viewPager;
    private PagerSlidingTabStrip tabStrip;
    private View overlayView;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        boolean paramSuccess = false;
        Intent intent = getIntent();
        // Any other action, or a URI with another host or an empty query, leaves paramSuccess
        // false, and the activity finishes.
        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            // 取消对应的通知
            NotificationHelper.getInstance(ShowListActivity.this).cancelNotificationFromIntent(intent);

            Uri uri = intent.getData();
            if (uri != null && getString(R.string.jump_type_showList).equalsIgnoreCase(uri.getHost())) {
                String query = uri.getEncodedQuery();
                // A query of only whitespace counts as missing. When a query is present, each
                // parameter falls back on its own: distinctId, parentId and the banner id to 0,
                // version to 1, and the text fields to null.
                if (query != null && query.trim().length() != 0) {
                    paramSuccess = true;

                    showPlace = uri.getQueryParameter(getString(R.string.jump_param_showList_showPlace));
                    listType = NumberParser.parseInt(uri.getQueryParameter(getString(R.string.jump_param_showList_distinctId)), 0);
                    version = NumberParser.parseInt(uri.getQueryParameter(getString(R.string.jump_param_showList_version)), 1);
                    pageTitle = uri.getQueryParameter(getString(R.string.jump_param_showList_title));
                    parentId = NumberParser.parseInt(uri.getQueryParameter("parentId"), 0);
                    bannerDistinctId = NumberParser.parseInt(uri.getQueryParameter(getString(R.string.jump_param_showList_banner_distinctId)), 0);

                    // The toolbar is restyled here, before setContentView, through the base
                    // class's toolbarHelper: it is given the transparent skin, its visible shadow
                    // is hidden, its background is cleared, and then applySkin is called.
                    if (bannerDistinctId != 0) {
                        // 有banner时工具栏透明
                        ToolbarWrapper toolbarWrapper = toolbarHelper;
                        toolbarWrapper.skinType = SkinType.TRANSPARENT;
                        if (toolbarWrapper.shadowView != null && toolbarWrapper.shadowView.getVisibility() == View.VISIBLE) {
                            toolbarWrapper.shadowView.setVisibility(View.GONE);
                        }
                        if (toolbarWrapper.background != null) {
                            toolbarWrapper.background = null;
                        }
                        toolbarWrapper.applySkin();
                    }
                }
            }
        }

        if (paramSuccess) {
            setContentView(R.layout.fragment_view_pager);
            // The page event key is showPlace indexed by listType through IndexedKey.appendIndex.
            logPageEvent(IndexedKey.appendIndex(showPlace, listType));
            // An empty or missing title falls back to the generic show list title.
            setTitle(TextUtils.isEmpty(pageTitle) ? getString(R.string.show_list_title) : pageTitle);
            viewPager = (ViewPagerCompat) findViewById(R.id.pager_viewPagerFragment_content);
            tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabStrip_viewPagerFragment_tabs);
            overlayView = findViewById(R.id.view_viewPagerFragment_windowContentOverlay);

            // tab双击处理
            tabStrip.setOnDoubleClickTabListener(new PagerSlidingTabStrip.OnDoubleClickTabListener() {
                @Override
                public void onDoubleClickTab() {
                    StatFactory.createEventBuilder("ScrollToTopClick").put("secondTabClick", "normal").send(getBaseContext());
                    ScrollToTopHelper.scrollChildFragmentsToTop(getSupportFragmentManager());
                }
            });

            Fragment[] fragments;
            // Type 5001 ignores showPlace, parentId and the banner id. It always builds "feature"
            // lists for 5001 and 5002 with parent 0, and both start with the user-visible hint set
            // to false.
            if (listType == 5001) { // 软件和游戏
                ShowListFragment appFragment = ShowListFragment.newInstance("feature", 5001, 0, version);
                appFragment.setUserVisibleHint(false);

                ShowListFragment gameFragment = ShowListFragment.newInstance("feature", 5002, 0, version);
                gameFragment.setUserVisibleHint(false);

                fragments = new Fragment[]{appFragment, gameFragment};
            } else {
                // 有bannerDistinctId 则使用的是 ShowListWithBannerFragment
                if (bannerDistinctId != 0) {
                    ShowListWithBannerFragment fragment = ShowListWithBannerFragment.newInstance(showPlace, listType, parentId, version, bannerDistinctId);
                    fragments = new Fragment[]{fragment,};
                } else { // 常规
                    ShowListFragment fragment = ShowListFragment.newInstance(showPlace, listType, parentId, version);
                    fragments = new Fragment[]{fragment,};
                }
            }

            viewPager.setAdapter(new FragmentArrayPagerAdapter(
                    getSupportFragmentManager(), fragments));
            (new TabStripStyler(getBaseContext(), tabStrip)).applyStyle();

            // A single fragment needs no tabs, so the strip and its overlay are hidden. For type
            // 5001, the strip is bound to the pager with the two labels, and the toolbar is set
            // non-opaque.
            if (listType != 5001) {
                tabStrip.setVisibility(View.GONE);
                overlayView.setVisibility(View.GONE);
            } else {
                tabStrip.setVisibility(View.VISIBLE);
                overlayView.setVisibility(View.VISIBLE);
                toolbarHelper.setOpaque(false);
                tabStrip.setViewPager(viewPager);
                tabStrip.setTabViewFactory(new TabPagerAdapter(this, new String[]{getString(R.string.arr_showList_app), getString(R.string.arr_showList_game)}));
                // Single tab clicks get an empty listener; double clicks are handled by the
                // listener set above.
                tabStrip.setOnClickTabListener(new PagerSlidingTabStrip.OnClickTabListener() {
                    @Override
                    public void onClickTab(int position) {
                    }
                });
            }
        } else {
            // With no valid deep link, the activity closes without showing any content.
            finish();
        }
    }

    @Override
    public final void onToolbarAttached(SimpleToolbar toolbar) {
        super.onToolbarAttached(toolbar);
        // Adds the download entry to this page's toolbar.
        toolbar.addMenuItem(new DownloadMenu(this));
    }

    @Override
    public final void scrollToTop() {
        // Delegates to ScrollToTopHelper for the child fragments, as the tab double-click does,
        // but without logging an event.
        ScrollToTopHelper.scrollChildFragmentsToTop(getSupportFragmentManager());
    }
}
