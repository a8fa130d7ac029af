package com.syrimex.market.activity;

import com.syrimex.market.log.LogEvent;
import com.syrimex.market.log.StatFactory;
import com.syrimex.market.widget.SearchBarView;

/**
 * Links the search bar's submit and text-change events to page switching.
 */
final class SearchActivity$6 implements SearchBarView.QueryTextListener {
    final SearchActivity activity;

    SearchActivity$6(SearchActivity searchActivity) {
        activity = searchActivity;
    }

    @Override
    public final boolean onQuerySubmit(String query) {
        switch (activity.searchType) {
            case 1:
                // currentPage is set to the result page before doSearch, so the page is already
                // known while the search runs.
                activity.currentPage = 1;
                ((LogEvent) StatFactory.createCounterWithValue("app", "searchByKeyword")
                        .put("keyword", query))
                        .submit(activity);
                break;
            case 2:
                activity.currentPage = 4;
                ((LogEvent) StatFactory.createCounterWithValue("appSet", "searchByKeyword")
                        .put("keyword", query))
                        .submit(activity);
                break;
        }

        activity.doSearch(query);
        return false;
    }

    @Override
    public final boolean onQueryChange(String newText) {

        if (newText != null && newText.length() == 0) {
            activity.switchFragment(activity.normalFragment);
        } else if (newText != null && newText.trim().length() > 0 && newText.trim().length() < 15) {
            activity.showSearchProgress(newText, false);
        }
        return false;
    }
}
