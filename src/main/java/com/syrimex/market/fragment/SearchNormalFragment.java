/*
 * Hosts the search start screen as a tab pager: a hot-word page always, plus a history page when
 * stored history loads. loadData reloads the history and creates the hot-word page. showData
 * builds the pages and hides the tab strip when there is only one. searchHandler is copied into
 * each child when the child is created, so it must be set before loadData and showData run.
 */
package com.syrimex.market.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.syrimex.market.SelroVanFragment;
import com.syrimex.market.R;
import com.syrimex.market.feature.hints.SearchHistory;
import com.syrimex.market.log.PageHistoryDisabled;
import com.syrimex.market.log.StatFactory;
import com.syrimex.market.mainui.ScrollToTopHelper;
import com.syrimex.market.mainui.TabPagerAdapter;
import com.syrimex.market.mainui.TabStripStyler;
import com.syrimex.market.util.StringCallback;
import com.syrimex.market.view.SearchViewPager;
import com.syrimex.market.widget.HintView;

import java.util.ArrayList;

import me.evdanor.adapter.FragmentArrayPagerAdapter;
import me.evdanor.psts.PagerSlidingTabStrip;

@PageHistoryDisabled
public class SearchNormalFragment extends SelroVanFragment {

    private FragmentArrayPagerAdapter pagerAdapter;
    private Fragment[] pages;
    private PagerSlidingTabStrip tabStrip;
    private SearchViewPager viewPager;
    /**
     * Set by the owner and passed on to the child pages.
     */
    public StringCallback searchHandler;
    private HintView hintView;
    private SearchHistoryFragment historyFragment;
    private SearchHotWordFragment hotWordFragment;
    private ArrayList<String> historyWords;
    private TabStripStyler tabsHelper;
    private TabPagerAdapter tabViewFactory;

    @Override
    public final int getLayoutResId() {
        return R.layout.activity_search_normal;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Lazy loading is switched on before super.onCreate runs.
        setLazyLoadEnabled(true);
        super.onCreate(savedInstanceState);
    }

    @Override
    public final void onViewStateRestored(View view, Bundle savedInstanceState) {
        historyWords = SearchHistory.loadSearchHistory(getActivity());

        hintView = (HintView) findChildView(R.id.hint_normalSearch_hint);
        tabStrip = (PagerSlidingTabStrip) findChildView(R.id.search_suggestion_tbs);
        // A double tap on a tab logs the click and scrolls the activity's fragments to the top.
        tabStrip.setOnDoubleClickTabListener(new PagerSlidingTabStrip.OnDoubleClickTabListener() {
            @Override
            public void onDoubleClickTab() {
                StatFactory.createEventBuilder("ScrollToTopClick").put("secondTabClick", "normal")
                        .send(getActivity());

                ScrollToTopHelper.scrollChildFragmentsToTop(getActivity().getSupportFragmentManager());
            }
        });

        viewPager = (SearchViewPager) findChildView(R.id.search_suggestion_viewpager);

        tabsHelper = new TabStripStyler(getActivity(), tabStrip);
        // Both tab titles are given even when showData later shows only the hot-word page.
        tabViewFactory = new TabPagerAdapter(getActivity(),
                new String[]{getResources().getString(R.string.fragment_hot_word_title),
                getResources().getString(R.string.fragment_search_history_title)}, (byte) 0);

        hintView.newLoadingBuilder().show();
    }

    @Override
    public final boolean isViewReady() {
        // Ready only after showData has built pages.
        return pages != null;
    }

    @Override
    public final void loadData() {
        hintView.newLoadingBuilder().show();

        // The history read here decides in showData whether the history tab exists.
        historyWords = SearchHistory.loadSearchHistory(getActivity());

        hotWordFragment = new SearchHotWordFragment();
        // The handler's current value is copied now, so a later change to searchHandler does not
        // reach this page.
        hotWordFragment.searchHandler = searchHandler;

        beginExternalProcess();
    }

    @Override
    public final void scrollToTop() {
        ScrollToTopHelper.scrollFragmentToTop(this);
    }

    @Override
    public final void showData() {
        this.tabsHelper.applyStyle();

        tabStrip.setTabViewFactory(this.tabViewFactory);
        // A null history leaves only the hot-word page and hides the tab strip; an empty but
        // non-null list still gets the history tab.
        if (historyWords != null) {
            historyFragment = new SearchHistoryFragment();
            historyFragment.searchHandler = searchHandler;
            pages = new Fragment[]{hotWordFragment, historyFragment};
            tabStrip.setVisibility(View.VISIBLE);
        } else {
            pages = new Fragment[]{hotWordFragment};
            tabStrip.setVisibility(View.GONE);
        }
        // Using the child fragment manager keeps the pages nested inside this fragment.
        pagerAdapter = new FragmentArrayPagerAdapter(getChildFragmentManager(), pages);
        viewPager.setAdapter(pagerAdapter);
        tabStrip.setViewPager(viewPager);
        hintView.hide(false);
    }
}
