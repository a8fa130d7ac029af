/*
 * Reuses the game rank page with software rank ids (set after super.onCreate so they replace the
 * parent's) and starts its own timer at creation. Opening the full rank list logs an event and
 * launches the weekly hot software ranking in a container activity that shows a download icon.
 */
package com.syrimex.market.fragment;

import android.os.Bundle;

import com.syrimex.market.R;
import com.syrimex.market.activity.FragmentContainerActivity;
import com.syrimex.market.log.PageName;
import com.syrimex.market.log.StatFactory;
import com.syrimex.market.log.TimingTracker;

@PageName(value = "NavigationSoftwareRank")
public class SoftwareRankFragment extends GameRankFragment {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        gameRankId = 11027;
        showRankId = 11007;
        linkRankId = 11046;
        pageTimer = new TimingTracker(getContext(), "SoftWareRankFragment");
        pageTimer.start();
    }

    @Override
    protected final void openRankList() {
        // The event is submitted before the activity starts, so every open of the full rank list
        // is counted.
        StatFactory.createEvent("NewSoftwareHotRank").submit(getContext());

        startActivity(FragmentContainerActivity.createIntentWithDownloadIcon(getContext(),
                getString(R.string.title_appRankList),
                AppRankListFragment.newSoftwareWeekHotInstance()));
    }
}
