/*
 * Hosts three tabs in a view pager with a sliding tab strip: boutique, category and rank. onCreate
 * builds the titles, the child fragments and the pager adapter, while onViewStateRestored binds
 * views, wires tab events and pads the header below the status bar and toolbar. showData attaches
 * the adapter, restores currentTab and links the strip, so a tab picked by intercept before any
 * view exists is applied then. loadData is empty because this page has no data of its own.
 */
package com.syrimex.market.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;

import com.syrimex.market.SelroVanFragment;
import com.syrimex.market.R;
import com.syrimex.market.jump.JumpInterceptor;
import com.syrimex.market.log.PageHistoryDisabled;
import com.syrimex.market.log.StatFactory;
import com.syrimex.market.mainui.ScrollToTopHelper;
import com.syrimex.market.mainui.TabPagerAdapter;
import com.syrimex.market.mainui.TabStripStyler;
import com.syrimex.market.skin.SkinBarHelper;

import me.evdanor.adapter.FragmentArrayPagerAdapter;
import me.evdanor.psts.PagerSlidingTabStrip;

@PageHistoryDisabled
public class SoftwareFragment extends SelroVanFragment implements JumpInterceptor {

    /**
     * This supplies the tab title views to the strip in showData.
     */
    private TabPagerAdapter tabTextFactory;
    /**
     * This styles the tab strip and is applied in showData.
     */
    private TabStripStyler tabDoubleClickHelper;

    /**
     * Can be set by intercept before the pager exists; showData applies it later.
     */
    private int currentTab;

    private PagerSlidingTabStrip tabStrip;
    private ViewPager viewPager;

    private FragmentArrayPagerAdapter pagerAdapter;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Titles and fragments are kept in matching order, and intercept's indexes 0, 1 and 2
        // depend on this order.
        String[] titles = {
                getString(R.string.arr_software_boutique),
                getString(R.string.arr_software_category),
                getString(R.string.arr_software_rank),
        };
        Fragment[] fragments = {
                new SoftwareBoutiqueFragment(),
                new SoftwareCategoryListFragment(),
                new SoftwareRankFragment(),
        };

        tabTextFactory = new TabPagerAdapter(getContext(), titles);
        // The child fragment manager scopes the tab fragments to this fragment.
        pagerAdapter = new FragmentArrayPagerAdapter(getChildFragmentManager(), fragments);
    }

    @Override
    public final void onViewStateRestored(View view, Bundle savedInstanceState) {
        tabStrip = (PagerSlidingTabStrip) view.findViewById(R.id
                .tabStrip_viewPagerFragment_tabs);
        viewPager = (ViewPager) view.findViewById(R.id.pager_viewPagerFragment_content);

        tabDoubleClickHelper = new TabStripStyler(getContext(), tabStrip);

        tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Tracking the selected page lets showData bring back the last tab when it runs
                // again with a new view.
                currentTab = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        tabStrip.setOnDoubleClickTabListener(new PagerSlidingTabStrip.OnDoubleClickTabListener() {
            @Override
            public void onDoubleClickTab() {
                // A double tap on a tab logs a scroll-to-top click and scrolls the current content
                // back to the top.
                StatFactory.createEventBuilder("ScrollToTopClick").addParam("secondTabClick", "normal")
                        .send(getContext());
                scrollToTop();
            }
        });

        View header = view.findViewById(R.id.relative_viewPagerFragment_root);
        // The header's top padding adds the status bar padding and toolbar height to its existing
        // padding. For example, 8 + 24 + 56 gives 88 pixels, so the tabs sit below the bars.
        int headerTopPadding = header.getPaddingTop() + getActivitySkin().getStatusBarPadding() + SkinBarHelper
                .getToolbarHeight(getContext());
        header.setPadding(header.getPaddingLeft(), headerTopPadding, header.getPaddingRight(),
                header.getPaddingBottom());
        header.setBackgroundColor(getSkin().getToolbarBackgroundColor(getContext()));
    }

    @Override
    public final boolean isViewReady() {
        // The adapter is built in onCreate, so the page counts as ready as soon as it is created.
        return pagerAdapter != null;
    }

    @Override
    public final void showData() {
        viewPager.setAdapter(pagerAdapter);
        // The bound check keeps an out-of-range currentTab from being applied, and the pager then
        // stays on its default page.
        if (currentTab < pagerAdapter.getCount()) {
            viewPager.setCurrentItem(currentTab);
        }
        // The offscreen limit equals the page count, three here, so every tab stays alive while
        // the user switches between them.
        viewPager.setOffscreenPageLimit(viewPager.getAdapter().getCount());

        tabDoubleClickHelper.applyStyle();
        tabStrip.setTabViewFactory(tabTextFactory);
        tabStrip.setViewPager(viewPager);
    }

    @Override
    public final void loadData() {

    }

    @Override
    public final int getLayoutResId() {
        return R.layout.fragment_view_pager;
    }

    @Override
    public final void scrollToTop() {
        ScrollToTopHelper.scrollFragmentToTop(this);
    }

    @Override
    public final boolean intercept(Context context, String jumpType) {
        // An empty jump type matches nothing and leaves currentTab unchanged.
        if (TextUtils.isEmpty(jumpType)) {
            return false;
        }

        // Matching is case-insensitive against string resources. currentTab is set even when no
        // view exists yet, so a later showData applies it.
        boolean match = true;
        if (context.getString(R.string.jump_type_softwareBoutique).equalsIgnoreCase(jumpType)) {
            currentTab = 0;
        } else if (context.getString(R.string.jump_type_softwareTagCategory).equalsIgnoreCase
                (jumpType)) {
            currentTab = 1;
        } else if (context.getString(R.string.jump_type_softwareRank).equalsIgnoreCase(jumpType)) {
            currentTab = 2;
        } else {
            match = false;
        }
        // Switching at once needs an attached fragment and a pager whose adapter has the page.
        // Otherwise only currentTab changes, and showData applies it later.
        if (match && getContext() != null && viewPager != null &&
                viewPager.getAdapter() != null && viewPager.getAdapter().getCount() > currentTab) {
            viewPager.setCurrentItem(currentTab);
        }
        return match;
    }
}
