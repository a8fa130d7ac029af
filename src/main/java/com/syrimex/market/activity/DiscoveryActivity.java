/*
 * Shows a two-page pager holding an AllGeneFragment and a HotGeneFragment, with a tab strip bound
 * to the pager. onCreate builds the pager adapter and the tab labels in the same order, and
 * scrollToTop passes the scroll request on to the fragments.
 */
package com.syrimex.market.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.syrimex.market.BaseActivity2;
import com.syrimex.market.R;
import com.syrimex.market.fragment.AllGeneFragment;
import com.syrimex.market.fragment.HotGeneFragment;
import com.syrimex.market.log.PageHistoryDisabled;
import com.syrimex.market.mainui.ScrollToTopHelper;
import com.syrimex.market.mainui.TabPagerAdapter;
import com.syrimex.market.mainui.TabStripStyler;
import com.syrimex.market.view.ViewPagerCompat;

import me.evdanor.adapter.FragmentArrayPagerAdapter;
import me.evdanor.psts.PagerSlidingTabStrip;

@PageHistoryDisabled
public class DiscoveryActivity extends BaseActivity2 {
    private ViewPagerCompat viewPager;
    private PagerSlidingTabStrip tabStrip;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_view_pager);
        setTitle(R.string.title_discovery);

        viewPager = (ViewPagerCompat) findViewById(R.id.pager_viewPagerFragment_content);
        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabStrip_viewPagerFragment_tabs);

        toolbarHelper.setShadowEnabled(false);

        // Fragment order sets the page index: 0 is AllGeneFragment and 1 is HotGeneFragment. The
        // tab titles below must keep the same order.
        viewPager.setAdapter(new FragmentArrayPagerAdapter(getSupportFragmentManager(), new Fragment[]{
                new AllGeneFragment(),
                new HotGeneFragment()
        }));
        tabStrip.setViewPager(viewPager);
        // Labels match the pages by index: the "all" string for page 0 and the "hot" string for
        // page 1.
        tabStrip.setTabViewFactory(new TabPagerAdapter(getBaseContext(), new String[]{
                getString(R.string.arr_discovery_all),
                getString(R.string.arr_discovery_hot)
        }, (byte) 0));

        new TabStripStyler(getBaseContext(), tabStrip).applyStyle();
    }

    @Override
    public final void scrollToTop() {
        // Hands the scroll request to the fragments held by the support fragment manager, since
        // the activity has no list of its own.
        ScrollToTopHelper.scrollChildFragmentsToTop(getSupportFragmentManager());
    }
}
