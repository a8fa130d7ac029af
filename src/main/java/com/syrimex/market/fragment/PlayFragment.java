/*
 * Hosts two child pages, an app-set home and a news list, in a swipeable pager with a tab strip
 * above it, and lets jump URIs choose which page shows. onCreate builds the tab labels, the child
 * fragments and both adapters before any view exists. onViewStateRestored finds the views, wires
 * the strip listeners and pads the root below the toolbar. showData then attaches everything.
 * selectedTab is shared state: swipes, intercept and showData all use it, so a jump that arrives
 * before the pager has an adapter is kept and applied later.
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

/**
 * Index of the tab to show. Page swipes and intercept both write it, and showData applies it,
 * so a jump that arrives before the view exists still lands on the right tab.
 */
@PageHistoryDisabled
public class PlayFragment extends SelroVanFragment implements JumpInterceptor {

    private PagerSlidingTabStrip tabStrip;
    private ViewPager viewPager;

    /**
     * Defaults to 0, the first tab. intercept writes 0 or 1, and the page listener writes whatever
     * position the user lands on.
     */
    private int selectedTab;

    private TabStripStyler tabStripBinder;
    private TabPagerAdapter tabViewFactory;

    private FragmentArrayPagerAdapter pagerAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Labels and fragments pair by index, so TABS[i] names FRAGMENTS[i]. The indices 0 and 1
        // used in intercept depend on this order.
        final String[] TABS = new String[]{getString(R.string.arr_play_appSet), getString(R.string.arr_play_news)};
        final Fragment[] FRAGMENTS = new Fragment[]{new AppSetHomeFragment(), new NewsListFragment()};
        tabViewFactory = new TabPagerAdapter(getActivity(), TABS, (byte) 0);
        // The adapter uses the child fragment manager, so the two pages are nested under this
        // fragment. Because they are created in onCreate, they are built once per instance and not
        // on every view rebuild.
        pagerAdapter = new FragmentArrayPagerAdapter(getChildFragmentManager(), FRAGMENTS);
    }

    @Override
    public void onViewStateRestored(View view, Bundle savedInstanceState) {
        tabStrip = (PagerSlidingTabStrip) view.findViewById(R.id.tabStrip_viewPagerFragment_tabs);
        viewPager = (ViewPager) view.findViewById(R.id.pager_viewPagerFragment_content);

        tabStripBinder = new TabStripStyler(getActivity(), tabStrip);
        // Keeps selectedTab in step with user swipes, so a later showData returns to the same
        // page. The other two callbacks are required by the interface and do nothing.
        tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectedTab = position;
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // A double tap on a tab logs a statistics event and then scrolls to top through the same
        // helper that scrollToTop uses.
        tabStrip.setOnDoubleClickTabListener(new PagerSlidingTabStrip.OnDoubleClickTabListener() {
            @Override
            public void onDoubleClickTab() {
                StatFactory.createEventBuilder("ScrollToTopClick")
                        .param("secondTabClick", "normal")
                        .send(getActivity());
                ScrollToTopHelper.scrollFragmentToTop(PlayFragment.this);
            }
        });

        View rootView = view.findViewById(R.id.relative_viewPagerFragment_root);

        // The new top padding is the existing padding plus the skin's toolbar total height plus
        // the toolbar height. For example, 0 + 24 + 56 gives 80 px.
        int topPadding = rootView.getPaddingTop()
                + getActivitySkin().getToolbarTotalHeight()
                + SkinBarHelper.getToolbarHeight(getActivity());
        rootView.setPadding(rootView.getPaddingLeft(), topPadding, rootView.getPaddingRight(), rootView.getPaddingBottom());
        // The root is filled with the skin's toolbar colour, so the area behind the tab strip
        // matches the toolbar.
        rootView.setBackgroundColor(getSkin().getToolbarBackgroundColor(getActivity()));
    }

    @Override
    public boolean isViewReady() {
        // pagerAdapter is set in onCreate, so this is true as soon as onCreate has run. Nothing
        // has to be fetched before showData.
        return pagerAdapter != null;
    }

    @Override
    public void showData() {
        viewPager.setAdapter(pagerAdapter);
        // Skips an index past the page count. With two pages, an index of 1 is applied; a larger
        // one is ignored and the pager stays on its default page.
        if (selectedTab < pagerAdapter.getCount()) {
            viewPager.setCurrentItem(selectedTab);
        }
        // The offscreen limit equals the page count (2), so neither child page is torn down when
        // the user swipes between them.
        viewPager.setOffscreenPageLimit(viewPager.getAdapter().getCount());

        tabStripBinder.applyStyle();
        tabStrip.setTabViewFactory(tabViewFactory);
        tabStrip.setViewPager(viewPager);
    }

    @Override
    public void loadData() {
    }

    @Override
    public void scrollToTop() {
        ScrollToTopHelper.scrollFragmentToTop(this);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_view_pager;
    }

    @Override
    public boolean intercept(Context context, String uri) {
        // A null or empty URI is never claimed.
        if (TextUtils.isEmpty(uri)) {
            return false;
        }
        boolean result;
        // Matching ignores case. The app-set list jump selects tab 0 and the news list jump
        // selects tab 1. Any other URI returns false and leaves selectedTab unchanged.
        if (context.getString(R.string.jump_type_appsetList).equalsIgnoreCase(uri)) {
            result = true;
            selectedTab = 0;
        } else if (context.getString(R.string.jump_type_newsList).equalsIgnoreCase(uri)) {
            result = true;
            selectedTab = 1;
        } else {
            result = false;
        }
        // Switch right away only if the pager already has an adapter with enough pages; otherwise
        // the stored index waits for showData.
        if (result && getActivity() != null && viewPager != null && viewPager.getAdapter() != null
                && viewPager.getAdapter().getCount() > selectedTab) {
            viewPager.setCurrentItem(selectedTab);
        }
        return result;
    }
}
