/*
 * Builds the main screen: a five-page ViewPager kept in step with a bottom tab bar, plus a header
 * with a scrolling search hint and a download-manager entry that shows a count badge.
 * onViewStateRestored wires everything in order: tabs, then pager adapter, then any stored tab
 * jump, then HeaderHolder, then the badge handlers are called directly so the badges show current
 * values without waiting for an event. EventBus handlers refresh badges, show a one-time
 * scroll-to-top tip and switch tabs by key. A sticky ActionInfo that arrives before the pager
 * exists is kept in pendingJumpTarget and applied once the adapter is set. The tip popup is
 * dismissed on page change, on double-click of tab 1 and when the view is destroyed.
 */
package com.syrimex.market.fragment;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syrimex.market.SelroVanFragment;
import com.syrimex.market.BaseActivity;
import com.syrimex.market.BaseActivity2;
import com.syrimex.market.PrefsHelper;
import com.syrimex.market.R;
import com.syrimex.market.activity.DownloadManageActivity;
import com.syrimex.market.activity.SearchActivity;
import com.syrimex.market.eventbus.ActionInfo;
import com.syrimex.market.eventbus.AutoRegister;
import com.syrimex.market.eventbus.DownloadingCountChangedEvent;
import com.syrimex.market.eventbus.RedDotChangedEvent;
import com.syrimex.market.eventbus.ShowScrollTopTipEvent;
import com.syrimex.market.eventbus.UpgradableCountChangedEvent;
import com.syrimex.market.feature.badge.BadgeCounter;
import com.syrimex.market.feature.hints.TipParser;
import com.syrimex.market.feature.theme.FeatureSwitch;
import com.syrimex.market.jump.JumpInterceptor;
import com.syrimex.market.log.LogEvent;
import com.syrimex.market.log.ActionLogBuilder;
import com.syrimex.market.log.PageHistoryDisabled;
import com.syrimex.market.log.StatFactory;
import com.syrimex.market.mainui.ScrollToTopHelper;
import com.syrimex.market.skin.Skin;
import com.syrimex.market.skin.SkinBarHelper;
import com.syrimex.market.skin.SkinManager;
import com.syrimex.market.util.ColorUtil2;
import com.syrimex.market.util.DensityUtil;
import com.syrimex.market.util.ShapeBuilder;
import com.syrimex.market.view.MarqueeView;
import com.syrimex.market.widget.SelroVanImageView;
import com.syrimex.market.widget.ArrowTipPopup;
import com.syrimex.market.widget.FontDrawable;
import com.syrimex.market.widget.RedDotView;
import com.syrimex.market.widget.TabsView;
import com.syrimex.market.widget.TextDrawable;

import java.util.ArrayList;
import java.util.Locale;

import me.evdanor.adapter.FragmentArrayPagerAdapter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

@PageHistoryDisabled
@AutoRegister
public class MainFragment extends SelroVanFragment {
    private TabsView tabsView;
    /**
     * Holds the view returned by addTab for index 1 (the game tab), not the header's entry layout;
     * the scroll-to-top tip is anchored to it.
     */
    private View manageCenterEntry;
    /**
     * Red dot of the last tab (index 4); stays null until onViewStateRestored, so the badge
     * handlers check it before use.
     */
    private RedDotView manageRedDot;
    private SelroVanImageView tabsBackgroundImage;
    private View tabsLine;
    private ViewPager contentPager;
    /**
     * Created at the end of onViewStateRestored; while null, DownloadingCountChangedEvent is
     * ignored.
     */
    private HeaderHolder headerHolder;

    /**
     * Tip currently on screen, or null once dismissBubbleTip has run.
     */
    private ArrowTipPopup bubbleTip;
    /**
     * Tab key from an ActionInfo that arrived while contentPager was still null; used and cleared
     * right after the adapter is installed.
     */
    private String pendingJumpTarget;

    @Override
    public final int getLayoutResId() {
        return R.layout.fragment_main;
    }

    /**
     * All view setup happens here, and the order matters: jumpToTabByKey needs the adapter, and
     * the badge handlers need manageRedDot from addTab.
     */
    @Override
    public final void onViewStateRestored(View view, Bundle savedInstanceState) {
        tabsView = (TabsView) findChildView(R.id.tabs_mainFragment);
        contentPager = (ViewPager) findChildView(R.id.pager_mainFragment_content);

        RelativeLayout searchLayout = (RelativeLayout) findChildView(R.id.layout_mainFragment_search);
        ImageView searchIconImageView = (ImageView) searchLayout.findViewById(R.id.image_mainFragment_search);
        tabsBackgroundImage = (SelroVanImageView) findChildView(R.id.image_mainFragment_tabsBackground);
        tabsLine = findChildView(R.id.view_mainFragment_tabsLine);

        // 设置搜索框
        searchIconImageView.setBackgroundResource(R.drawable.shape_btn_navigation_search);
        ((GradientDrawable) searchIconImageView.getBackground()).setColor(getSkin().getPrimaryColor());
        RelativeLayout.LayoutParams iconLayoutParams = (RelativeLayout.LayoutParams) searchIconImageView.getLayoutParams();
        // A subject of 0 removes the ALIGN_LEFT rule, so only the right edge is tied to the
        // marquee hint and the icon sits at the right end of the search box.
        iconLayoutParams.addRule(RelativeLayout.ALIGN_LEFT, 0);
        iconLayoutParams.addRule(RelativeLayout.ALIGN_RIGHT, R.id.marquee_mainFragment_searchHint);
        searchIconImageView.setLayoutParams(iconLayoutParams);
        TextDrawable searchIconDrawable = new FontDrawable(getActivity(), FontDrawable.Icon.SEARCH)
                .setTextColor(getResources().getColor(R.color.selrovan_gray_light));
        searchIconDrawable.setTextSize(12.0f);
        searchIconImageView.setImageDrawable(searchIconDrawable);
        // Gives the search box a dark background with 4 dp corners, converted to pixels for the
        // screen density.
        searchLayout.setBackgroundDrawable(
                new ShapeBuilder(getActivity()).shape(0).solidColorRes(R.color.windowBackgroundDark)
                        .cornerRadius((float) DensityUtil.dpToPx(getActivity(), 4)).build());

        // Pager-to-tab direction of the sync: a swipe selects the matching tab and removes any
        // tip, because the tip points at a tab.
        contentPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                tabsView.setCurrentTab(position);
                dismissBubbleTip();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // Each click logs a stat event named for its index (0 to 4), then moves the pager to that
        // same index. An index outside that range logs nothing but still calls setCurrentItem.
        tabsView.setOnClickTabListener(new TabsView.OnClickTabListener() {
            @Override
            public void onTabClick(int tabIndex) {
                String pageName;
                switch (tabIndex) {
                    case 0:
                        pageName = "navigationRecommendTab";
                        break;
                    case 1:
                        pageName = "navigationGameTab";
                        break;
                    case 2:
                        pageName = "navigationSoftwareTab";
                        break;
                    case 3:
                        pageName = "navigationPlayTab";
                        break;
                    case 4:
                        pageName = "navigationManageTab";
                        break;
                    default:
                        pageName = null;
                }
                if (pageName != null) {
                    StatFactory.createEvent(pageName).submit(getContextOrNull());
                }
                contentPager.setCurrentItem(tabIndex);
            }
        });

        // A double-click logs ScrollToTopClick with a name for the index, and the name is null for
        // an unknown index. It then scrolls this fragment's content to the top. The tip is
        // dismissed only for tab 1, the tab it is anchored to.
        tabsView.setOnDoubleClickTabListener(new TabsView.OnDoubleClickTabListener() {
            @Override
            public void onTabDoubleClick(int tabIndex) {
                String tabName;
                switch (tabIndex) {
                    case 0:
                        tabName = "recommend";
                        break;
                    case 1:
                        tabName = "game";
                        break;
                    case 2:
                        tabName = "software";
                        break;
                    case 3:
                        tabName = "news";
                        break;
                    case 4:
                        tabName = "play";
                        break;
                    default:
                        tabName = null;
                }
                StatFactory.createEventBuilder("ScrollToTopClick")
                        .put("navigationTabClick", tabName).send(getContextOrNull());
                ScrollToTopHelper.scrollFragmentToTop(MainFragment.this);
                if (tabIndex == 1) {
                    dismissBubbleTip();
                }
            }
        });

        ViewGroup.LayoutParams tabsLayoutParams = tabsView.getLayoutParams();
        // getDimension returns pixels as a float; the cast truncates it, so 96.8 px becomes 96.
        tabsLayoutParams.height = (int) getResources().getDimension(R.dimen.mainTab_height);
        tabsView.setLayoutParams(tabsLayoutParams);

        // Tabs must be added in the same order as the fragments array below, because a tab's click
        // index is used directly as the pager index.
        tabsView.addTab(getString(R.string.tab_main_recommend), R.drawable.ic_main_tab_recommend_normal,
                R.drawable.ic_main_tab_recommend_checked, 1);
        manageCenterEntry = tabsView.addTab(getString(R.string.tab_main_game), R.drawable.ic_main_tab_game_normal,
                R.drawable.ic_main_tab_game_checked, 2);
        tabsView.addTab(getString(R.string.tab_main_software), R.drawable.ic_main_tab_software_normal,
                R.drawable.ic_main_tab_software_checked, 2);
        tabsView.addTab(getString(R.string.tab_main_play), R.drawable.ic_main_tab_play_normal,
                R.drawable.ic_main_tab_play_checked, 2);

        // Of the tab view that addTab returns, only its red dot is kept, for the upgradable-count
        // and red-dot handlers.
        this.manageRedDot = tabsView.addTab(getString(R.string.tab_main_manage),
                R.drawable.ic_main_tab_manager_normal,
                R.drawable.ic_main_tab_manager_checked, 3).getRedDotView();

        tabsBackgroundImage.setVisibility(View.GONE);
        tabsLine.setVisibility(View.VISIBLE);

        // Drops any current adapter before a new one with fresh fragment instances is installed,
        // each time this method runs.
        contentPager.setAdapter(null);
        Fragment[] fragments = new Fragment[]{
                new RecommendFragment(),
                new GameFragment(),
                new SoftwareFragment(),
                new PlayFragment(),
                new ManageCenterFragment(),
        };
        contentPager.setAdapter(new FragmentArrayPagerAdapter(getChildFragmentManager(), fragments));
        // The offscreen limit equals the page count (5), so every page is kept on both sides of
        // the current one and none is torn down while swiping.
        contentPager.setOffscreenPageLimit(contentPager.getAdapter().getCount());

        // 通知tabs选中当前页对应的tab
        tabsView.setCurrentTab(contentPager.getCurrentItem());

        // Must come after setAdapter, because jumpToTabByKey reads the adapter's fragments;
        // clearing the field stops the jump from being repeated later.
        if (!TextUtils.isEmpty(pendingJumpTarget)) {
            jumpToTabByKey(pendingJumpTarget);
            pendingJumpTarget = null;
        }

        headerHolder = new HeaderHolder(this);

        // Both handlers ignore their argument and read BadgeCounter, so passing null just forces
        // an initial refresh.
        onEvent((UpgradableCountChangedEvent) null);
        onEvent((RedDotChangedEvent) null);
    }

    /**
     * The view counts as ready at once, and loadData and showData do nothing: this container loads
     * no data of its own.
     */
    @Override
    public final boolean isViewReady() {
        return true;
    }

    @Override
    public final void loadData() {

    }

    @Override
    public final void showData() {

    }

    @Override
    public final void scrollToTop() {
        ScrollToTopHelper.scrollFragmentToTop(this);
    }

    /**
     * The tip is dismissed before super tears down the view, so the popup is not left showing over
     * a destroyed anchor.
     */
    @Override
    public final void onDestroyView() {
        dismissBubbleTip();
        super.onDestroyView();
    }

    // 顶部栏：状态栏适配、搜索提示与下载管理入口
    static final class HeaderHolder {
        Activity activity;
        MainFragment fragment;

        View headLayout;
        View manageCenterEntry;
        ImageView downloadEntryIcon;
        TextView downloadEntryNumber;
        MarqueeView searchHint;

        /**
         * Must run after the fragment's views exist and while it is attached, since it reads child
         * views and the activity. When translucent bars are supported, the activity must extend
         * BaseActivity or BaseActivity2, or an IllegalArgumentException is thrown.
         */
        HeaderHolder(MainFragment fragment) {
            this.activity = fragment.getActivity();
            this.fragment = fragment;

            headLayout = fragment.findChildView(R.id.layout_mainFragment_head);

            manageCenterEntry = fragment.findChildView(R.id.layout_mainFragment_manageCenterEntry);

            downloadEntryIcon = (ImageView) fragment.findChildView(R.id.image_mainFragment_manageDownloadEntryIcon);
            downloadEntryNumber = (TextView) fragment.findChildView(R.id.text_mainFragment_manageDownloadEntryNumber);

            searchHint = (MarqueeView) fragment.findChildView(R.id.marquee_mainFragment_searchHint);

            ImageView downloadIcon = downloadEntryIcon;
            TextDrawable drawable = new FontDrawable(activity, FontDrawable.Icon.DOWNLOAD)
                    .setTextColor(SkinManager.getCurrent(activity).getToolbarChildMenuTextColor());
            drawable.setTextSize(20.0f);
            downloadIcon.setImageDrawable(drawable);

            // 沉浸式状态栏时，顶部栏加高并下移状态栏的高度
            if (SkinBarHelper.supportsTranslucentBar()) {
                // The status bar padding comes from the skinHelper of whichever base activity type
                // hosts the fragment.
                SkinBarHelper barHelper;
                if (activity instanceof BaseActivity) {
                    barHelper = ((BaseActivity) activity).skinHelper;
                } else {
                    if (!(activity instanceof BaseActivity2)) {
                        throw new IllegalArgumentException("Please use SelroVanActivity or SelroVanToolbarActivity");
                    }
                    barHelper = ((BaseActivity2) activity).skinHelper;
                }
                int statusBarHeight = barHelper.getStatusBarPadding();
                ViewGroup.LayoutParams headLayoutParams = headLayout.getLayoutParams();
                // Height and top padding both grow by the status bar height. For example, a 24 px
                // status bar on a 48 px header gives a 72 px header with 24 px more top padding,
                // so the content still has 48 px below the status bar.
                headLayoutParams.height += statusBarHeight;
                headLayout.setLayoutParams(headLayoutParams);
                headLayout.setPadding(headLayout.getPaddingLeft(), headLayout.getPaddingTop() + statusBarHeight,
                        headLayout.getPaddingRight(), headLayout.getPaddingBottom());
            }

            // Both lists come from the same "searchHint" preference string: level-0 entries are
            // the texts shown in the marquee, and level-1 entries are the keywords matched to them
            // by position.
            ArrayList<String> notices = TipParser.parseLevel0Tips(PrefsHelper.getString(activity, null, "searchHint", ""));
            final ArrayList<String> searchKeywords = TipParser.parseLevel1Tips(PrefsHelper.getString(activity, null, "searchHint", ""));
            // Only a null result gets the default hint as a one-item list; an empty list is passed
            // to the marquee as it is.
            if(notices == null){
                notices = new ArrayList<String>();
                String hint = activity.getString(R.string.search_hint_msg);
                notices.add(hint);
            }
            searchHint.setTextColor(activity.getResources().getColor(R.color.text_hint));
            searchHint.setPadding(DensityUtil.dpToPx(activity, 10), 0, 0, 0);
            searchHint.setNotices(notices);
            searchHint.populateNotices();
            // The clicked position picks the keyword at that index. For example, position 2 with
            // only two keywords leaves firstOfText null and opens a plain search. The three stat
            // records are sent whichever launch path runs.
            searchHint.setOnItemClickListener(new MarqueeView.OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    String firstOfText = null;
                    if (searchKeywords != null && searchKeywords.size() > position) {
                        firstOfText = searchKeywords.get(position);
                    }
                    if (TextUtils.isEmpty(firstOfText)) {
                        SearchActivity.launch(activity);
                    }else{
                        SearchActivity.launchWithHint(activity, firstOfText);
                    }

                    StatFactory.createEventBuilder("fast_search")
                            .put("page", "ActivityNavigation").send(activity);
                    ActionLogBuilder logEvent = StatFactory.createMetricEvent();
                    logEvent.setLogId(1003);
                    logEvent.setAction("searchInputClick");
                    logEvent.setPage("ActivityNavigation");
                    logEvent.submit(activity);

                    StatFactory.createEventBuilder("enter_search")
                            .put("from_where", "SearchBar")
                            .send(activity);
                }
            });
            // This header entry opens download management; it is a separate view from the tab
            // stored in the outer manageCenterEntry field.
            manageCenterEntry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DownloadManageActivity.start10(activity, "NavigationFeatured");
                }
            });

            // Starts hidden, then refreshDownloadNumber sets the real text and visibility.
            downloadEntryNumber.setVisibility(View.INVISIBLE);
            refreshDownloadNumber();
            GradientDrawable gradientDrawable = (GradientDrawable) downloadEntryIcon.getBackground();
            // The default skin with the feature switch off gets a thin gray stroke and a
            // toolbar-colored fill. Any other case gets no stroke and a white fill made
            // translucent through withAlphaOf(52, ...).
            if (SkinManager.getCurrent(activity) == Skin.DEFAULT && !FeatureSwitch.isEnabled()) {
                gradientDrawable.setStroke(DensityUtil.dpToPx(activity, 0.5f), activity.getResources().getColor(R.color.selrovan_gray));
                gradientDrawable.setColor(SkinManager.getCurrent(activity).getToolbarBackgroundColor(activity));
            }else{
                gradientDrawable.setStroke(0, Color.WHITE);
                gradientDrawable.setColor(ColorUtil2.withAlphaOf(52, Color.parseColor("#ffffff")));
            }

            ImageView downloadIcon2 = downloadEntryIcon;
            TextDrawable drawable2 = new FontDrawable(activity, FontDrawable.Icon.DOWNLOAD)
                    .setTextColor(SkinManager.getCurrent(activity).getToolbarChildMenuTextColor());
            drawable2.setTextSize(16.0f);
            downloadIcon2.setImageDrawable(drawable2);
        }

        /**
         * Reads the current count from BadgeCounter. Zero or negative hides the badge with GONE, 1
         * to 99 shows the number, and anything above 99 shows "99+"; for example, 150 shows as
         * "99+" and 7 as "7".
         */
        final void refreshDownloadNumber() {
            int downloadingCount = BadgeCounter.getDownloadingCount();

            if (downloadEntryNumber != null) {
                if (downloadingCount <= 0) {
                    downloadEntryNumber.setText(null);
                    downloadEntryNumber.setVisibility(View.GONE);
                } else if (downloadingCount > 99) {
                    downloadEntryNumber.setText(String.format(Locale.US, "%d+", 99));
                    downloadEntryNumber.setVisibility(View.VISIBLE);
                } else {
                    downloadEntryNumber.setText(String.valueOf(downloadingCount));
                    downloadEntryNumber.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Sticky, so an ActionInfo posted before this fragment registered is still delivered. It is
     * removed after handling so it is not delivered again on the next registration. Before the
     * pager exists, the key is only stored.
     */
    @Subscribe(sticky = true)
    public void onEvent(ActionInfo actionInfo) {
        if (contentPager != null) {
            jumpToTabByKey(actionInfo.actionType);
        } else {
            pendingJumpTarget = actionInfo.actionType;
        }
        // 处理后移除粘性事件
        EventBus.getDefault().removeStickyEvent(ActionInfo.class);
    }
    /**
     * Asks each page fragment that implements JumpInterceptor, in pager order, whether it takes
     * the key. The first one that returns true becomes the current page. With no match, or an
     * adapter of another type, the page does not change. Callers make sure contentPager is not
     * null.
     */
    private void jumpToTabByKey(String key) {
        // 根据 key 跳对应 Tab。
        PagerAdapter pagerAdapter = contentPager.getAdapter();
        if (pagerAdapter != null && pagerAdapter instanceof FragmentArrayPagerAdapter) {
            FragmentArrayPagerAdapter arrayAdapter = (FragmentArrayPagerAdapter) pagerAdapter;
            int count = arrayAdapter.getCount();
            for (int i = 0; i < count; i++) {
                Fragment fragment = arrayAdapter.fragments[i];
                if (fragment instanceof JumpInterceptor
                        && ((JumpInterceptor) fragment).intercept(contentPager.getContext(), key)) {
                    contentPager.setCurrentItem(i);
                    return;
                }
            }
        }
    }

    /**
     * Ignored until HeaderHolder is built, since the count text view lives there.
     */
    @Subscribe
    public void onEvent(DownloadingCountChangedEvent event) {
        if (headerHolder != null) {
            headerHolder.refreshDownloadNumber();
        }
    }

    /**
     * A positive count is shown as its number (3 shows "3"); zero or less sets an empty string.
     */
    @Subscribe
    public void onEvent(UpgradableCountChangedEvent event) {
        if (manageRedDot != null) {
            int upgradableCount = BadgeCounter.getUpgradableCount();
            if (upgradableCount > 0) {
                manageRedDot.setNumber(String.valueOf(upgradableCount));
            } else {
                manageRedDot.setNumber("");
            }
        }
    }

    /**
     * Whether the dot shows is decided by BadgeCounter from the current context.
     */
    @Subscribe
    public void onEvent(RedDotChangedEvent event) {
        if (manageRedDot != null) {
            manageRedDot.setShowRedDot(BadgeCounter.shouldShowRedDot(this.getContextOrNull()));
        }
    }

    /**
     * Shown at most once: the flag defaults to true and is set to false only after the tip is
     * shown, so when manageCenterEntry is still null the flag stays true and a later event can
     * show it. Any earlier tip is dismissed before it is replaced.
     */
    @Subscribe
    public void onEvent(ShowScrollTopTipEvent event) {
        if (PrefsHelper.getBoolean(getContextOrNull(), null, "KEY_SHOW_SCROLL_TOP_TOP_TIPS_1", true)) {
            if (bubbleTip != null) {
                bubbleTip.dismiss();
            }
            if (manageCenterEntry != null) {
                String text = getString(R.string.bubble_doubleClick_navigation_back_top);
                bubbleTip = new ArrowTipPopup(getActivity(), text, (byte) 0);
                bubbleTip.showAt(manageCenterEntry);

                PrefsHelper.putBoolean(getContextOrNull(), null, "KEY_SHOW_SCROLL_TOP_TOP_TIPS_1", false);
            }
        }
    }

    /**
     * Nulling the field makes repeated calls harmless and lets ShowScrollTopTipEvent tell when no
     * tip is showing.
     */
    private void dismissBubbleTip() {
        if (bubbleTip != null) {
            bubbleTip.dismiss();
            bubbleTip = null;
        }
    }
}
