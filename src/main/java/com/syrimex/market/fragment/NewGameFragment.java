/*
 * Sets the inherited boutique page's ids, banner click tag and timing tracker for the new-games
 * page. While the preference key "KEY_SHOW_SCROLL_TOP_TOP_TIPS_1" reads true (the default), it
 * posts one ShowScrollTopTipEvent once the list has scrolled far enough.
 */
package com.syrimex.market.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;

import com.syrimex.market.PrefsHelper;
import com.syrimex.market.eventbus.ShowScrollTopTipEvent;
import com.syrimex.market.log.PageName;
import com.syrimex.market.log.TimingTracker;

import org.greenrobot.eventbus.EventBus;

@PageName(value = "NavigationNewGame")
public class NewGameFragment extends SoftwareBoutiqueFragment {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        distinctId = 11037;
        bannerDistinctId = 9701;
        bannerClickTag = "game_banner_click";
        // Timing starts as soon as the fragment is created, not when data arrives.
        pageStatistics = new TimingTracker(getHostActivity(), "GameRecommend");
        pageStatistics.start();
    }

    @Override
    public final void onViewStateRestored(View view, Bundle savedInstanceState) {
        super.onViewStateRestored(view, savedInstanceState);
        boolean isFirstUse = PrefsHelper.getBoolean(getHostActivity(), null, "KEY_SHOW_SCROLL_TOP_TOP_TIPS_1", true);
        if (isFirstUse) {
            // 回到顶部提示
            listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {

                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    // Fires once the first visible row is at least two screens down. For example,
                    // with 8 rows visible it fires when the first visible row index reaches 16.
                    if (firstVisibleItem > 0 && visibleItemCount > 0 && totalItemCount > 0 && firstVisibleItem >= (2 * visibleItemCount)) {
                        EventBus.getDefault().post(new ShowScrollTopTipEvent());
                        // The listener removes itself, so the tip event is posted at most once per
                        // view.
                        listView.setOnScrollListener(null);
                    }
                }
            });
        }
    }
}
