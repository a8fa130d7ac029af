package com.syrimex.market.activity;

import com.syrimex.market.R;
import com.syrimex.market.net.RequestError;
import com.syrimex.market.net.ResponseListener;

/**
 * Sets the search bar hint from the server's app count.
 */
final class SearchActivity$7 extends ResponseListener<Integer> {
    final SearchActivity activity;

    SearchActivity$7(SearchActivity searchActivity) {
        activity = searchActivity;
    }

    @Override
    public final void onSuccess(Integer response) {
        // Only a positive count is shown. Zero or less, like an error, falls back to the fixed
        // hint.
        if (response.intValue() > 0) {
            activity.searchBar.setQueryHint(String.format(activity.getString(R.string.total_app_num), response));
        } else {
            activity.searchBar.setQueryHint(activity.getString(R.string.search_hint));
        }
    }

    @Override
    public final void onError(RequestError error) {
        activity.searchBar.setQueryHint(activity.getString(R.string.search_hint));
    }
}
