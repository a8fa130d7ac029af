/*
 * Shows share history in two tabs, received first and sent second, each an
 * AnyShareHistoryPageFragment. The pages report whether they are empty back to this fragment,
 * which updates the clear menu of an AnyShareHistoryActivity host, and getSelectedHistoryType
 * tells which tab is on screen. loadData builds the pages from tabTitles, so onViewStateRestored
 * must run first.
 */
package com.syrimex.market.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.syrimex.market.SelroVanFragment;
import com.syrimex.market.BaseActivity2;
import com.syrimex.market.R;
import com.syrimex.market.activity.AnyShareHistoryActivity;
import com.syrimex.market.log.PageHistoryDisabled;
import com.syrimex.market.mainui.ScrollToTopHelper;
import com.syrimex.market.mainui.TabPagerAdapter;
import com.syrimex.market.mainui.TabStripStyler;
import com.syrimex.market.view.ViewPagerCompat;

import me.evdanor.psts.PagerSlidingTabStrip;

@PageHistoryDisabled
public class AnyShareHistoryFragment extends SelroVanFragment implements AnyShareHistoryPageFragment.OnEmptyStateListener {

    private String[] tabTitles;
    private PagerSlidingTabStrip tabStrip;
    private ViewPagerCompat viewPager;
    private me.evdanor.adapter.FragmentArrayPagerAdapter pagerAdapter;
    /**
     * Set in loadData; null until then.
     */
    public AnyShareHistoryPageFragment sendPage;
    public AnyShareHistoryPageFragment receivePage;
    private Fragment[] pages;

    @Override
    public final int getLayoutResId() {
        return R.layout.fragment_anyshare_history;
    }

    @Override
    public final void onViewStateRestored(View view, Bundle savedInstanceState) {
        tabStrip = (PagerSlidingTabStrip) view.findViewById(R.id.anyShare_history_tab_host);
        viewPager = (ViewPagerCompat) view.findViewById(R.id.anyShare_history_tab_content);

        // Order matters: loadData puts the receive page at index 0 and the send page at index 1.
        tabTitles = new String[]{getString(R.string.arr_anyShareHistory_receive), getString(R.string.arr_anyShareHistory_send)};

        TabPagerAdapter adapter = new TabPagerAdapter(getActivity(), tabTitles);
        tabStrip.setTabViewFactory(adapter);
        TabStripStyler styler = new TabStripStyler(getActivity(), tabStrip);
        styler.applyStyle();

        tabStrip.setOnDoubleClickTabListener(new PagerSlidingTabStrip.OnDoubleClickTabListener() {
            @Override
            public void onDoubleClickTab() {
                ScrollToTopHelper.scrollChildFragmentsToTop(AnyShareHistoryFragment.this.getActivity().getSupportFragmentManager());
            }
        });

        FragmentActivity activity = getActivity();
        if (activity instanceof BaseActivity2) {
            ((BaseActivity2) activity).toolbarHelper.setEnabled(false);
        }
    }

    @Override
    public final boolean isViewReady() {
        return pagerAdapter != null;
    }

    @Override
    public final void showData() {
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOffscreenPageLimit(pages.length);
        tabStrip.setViewPager(viewPager);
    }

    @Override
    public final void loadData() {
        pages = new Fragment[tabTitles.length];
        receivePage = AnyShareHistoryPageFragment.newInstance(false);
        sendPage = AnyShareHistoryPageFragment.newInstance(true);
        // Set before the pages are attached, so the empty-state report from each page's first
        // loadData reaches this fragment.
        receivePage.listener = this;
        sendPage.listener = this;
        pages[0] = receivePage;
        pages[1] = sendPage;
        // Unlike the dispatch fragment this uses the activity's fragment manager, not the child
        // one.
        pagerAdapter = new me.evdanor.adapter.FragmentArrayPagerAdapter(getActivity().getSupportFragmentManager(), pages);
        beginExternalProcess();
    }

    @Override
    public final void scrollToTop() {

    }

    /**
     * Returns the type of the tab the user currently sees, or -1 when neither page is added and
     * is visible.
     */
    public final int getSelectedHistoryType() {
        // The send page is checked first, so if both report visible the send type is returned.
        if (isSend()) {
            return AnyShareHistoryPageFragment.HISTORY_TYPE_SEND;
        }
        if (isReceive()) {
            return AnyShareHistoryPageFragment.HISTORY_TYPE_RECEIVE;
        }
        return -1;
    }

    private boolean isSend() {
        return sendPage != null && sendPage.isAdded() && sendPage.userVisibleController.isUserVisible();
    }

    private boolean isReceive() {
        return receivePage != null && receivePage.isAdded() && receivePage.userVisibleController.isUserVisible();
    }

    @Override
    public final void onEmptyStateChanged(boolean empty) {
        if (getActivity() instanceof AnyShareHistoryActivity) {
            // An empty page lets the activity decide through updateClearMenu; a non-empty page
            // shows the clear menu directly.
            if (empty) {
                ((AnyShareHistoryActivity) getActivity()).updateClearMenu();
            } else {
                ((AnyShareHistoryActivity) getActivity()).clearMenu.setVisible(true);
            }
        }
    }


}
