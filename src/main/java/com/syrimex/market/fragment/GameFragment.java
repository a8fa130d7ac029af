/*
 * Hosts three child pages in a ViewPager with a sliding tab strip: NewGameFragment,
 * GameCategoryListFragment and GameRankFragment, in that order. onCreate builds the fragments and
 * tab titles, and onViewStateRestored binds the views and applies the skin's padding and color.
 * showData then attaches the pager adapter and the tab strip. currentPosition is shared by the
 * page-change listener, intercept and showData, so a jump that arrives before the pager is ready
 * still takes effect once the pager is shown.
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
public class GameFragment extends SelroVanFragment implements JumpInterceptor {
    private int currentPosition;
    private FragmentArrayPagerAdapter pagerAdapter;
    private TabStripStyler tabStripHelper;
    private PagerSlidingTabStrip tabStrip;
    private TabPagerAdapter tabViewFactory;
    private ViewPager viewPager;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Each fragment's index here must match its title below and the positions 0, 1 and 2 that
        // intercept assigns.
        Fragment[] fragments = new Fragment[]{new NewGameFragment(), new GameCategoryListFragment(), new GameRankFragment()};
        String[] titles = new String[]{getString(R.string.arr_game_new), getString(R.string.arr_game_category), getString(R.string.arr_game_rank)};
        tabViewFactory = new TabPagerAdapter(getActivity(), titles, (byte) 0);
        pagerAdapter = new FragmentArrayPagerAdapter(getChildFragmentManager(), fragments);
    }

    @Override
    public final int getLayoutResId() {
        return R.layout.fragment_view_pager;
    }

    @Override
    public final void loadData() {
    }

    @Override
    public final void onViewStateRestored(View view, Bundle savedInstanceState) {
        tabStrip = (PagerSlidingTabStrip) view.findViewById(R.id.tabStrip_viewPagerFragment_tabs);
        viewPager = (ViewPager) view.findViewById(R.id.pager_viewPagerFragment_content);

        this.tabStripHelper = new TabStripStyler(getActivity(), tabStrip);
        tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageSelected(int position) {
                // The selected position is kept so that showData can select the same tab again
                // when the adapter is set.
                currentPosition = position;
            }

            public void onPageScrolled(int position, float offsetWithPosition, int offsetWithPx) {
            }

            public void onPageScrollStateChanged(int position) {
            }
        });
        // Double-tapping a tab logs a statistic and scrolls the current child page to the top.
        this.tabStrip.setOnDoubleClickTabListener(new PagerSlidingTabStrip.OnDoubleClickTabListener() {
            public void onDoubleClickTab() {
                StatFactory.createEventBuilder("ScrollToTopClick")
                        .addParam("secondTabClick", "normal")
                        .send(getActivity());
                ScrollToTopHelper.scrollFragmentToTop(GameFragment.this);
            }
        });

        View rootView = view.findViewById(R.id.relative_viewPagerFragment_root);
        // The added top padding is the skin's total toolbar height plus the toolbar height from
        // SkinBarHelper. The root's other three paddings are kept unchanged.
        int newTopPadding = rootView.getPaddingTop() + getActivitySkin().getToolbarTotalHeight() + SkinBarHelper.getToolbarHeight(getActivity());
        rootView.setPadding(rootView.getPaddingLeft(), newTopPadding, rootView.getPaddingRight(), rootView.getPaddingBottom());
        rootView.setBackgroundColor(getSkin().getToolbarBackgroundColor(getActivity()));
    }

    @Override
    public final boolean isViewReady() {
        // True once onCreate has built the pager adapter. This fragment loads no data of its own,
        // and loadData is empty.
        return pagerAdapter != null;
    }

    @Override
    public final void showData() {
        viewPager.setAdapter(pagerAdapter);
        // The stored position is applied only when it is below pagerAdapter.getCount().
        if (currentPosition < pagerAdapter.getCount()) {
            viewPager.setCurrentItem(currentPosition);
        }
        // The offscreen limit equals the page count, three, so every child page stays created
        // while the user switches tabs.
        viewPager.setOffscreenPageLimit(viewPager.getAdapter().getCount());
        // The strip is styled and given its tab view factory before it is bound to the pager.
        this.tabStripHelper.applyStyle();
        this.tabStrip.setTabViewFactory(tabViewFactory);
        this.tabStrip.setViewPager(viewPager);
    }

    @Override
    public final void scrollToTop() {
        ScrollToTopHelper.scrollFragmentToTop(this);
    }

    @Override
    public final boolean intercept(Context context, String intentUri) {
        // A null or empty URI is not handled and returns false.
        if (TextUtils.isEmpty(intentUri)) {
            return false;
        } else {
            boolean canJump = true;
            // Matching is case-insensitive against string resources, and a match sets the tab
            // index. Any other URI leaves currentPosition unchanged and returns false.
            if (context.getString(R.string.jump_type_newGame).equalsIgnoreCase(intentUri)) {
                this.currentPosition = 0;
            } else if (context.getString(R.string.jump_type_gameTagCategory).equalsIgnoreCase(intentUri)) {
                this.currentPosition = 1;
            } else if (context.getString(R.string.jump_type_gameRank).equalsIgnoreCase(intentUri)) {
                this.currentPosition = 2;
            } else {
                canJump = false;
            }

            // If the pager or its adapter isn't ready yet, only currentPosition is stored, and
            // showData applies it later.
            if (canJump && getActivity() != null && viewPager != null && viewPager.getAdapter() != null && viewPager.getAdapter().getCount() > this.currentPosition) {
                this.viewPager.setCurrentItem(this.currentPosition);
            }

            // The result reports only whether the URI matched, even when the pager wasn't ready to
            // switch tabs yet.
            return canJump;
        }
    }
}
