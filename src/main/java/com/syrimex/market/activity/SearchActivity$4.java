package com.syrimex.market.activity;

import com.syrimex.market.R;
import com.syrimex.market.log.StatFactory;
import com.syrimex.market.widget.SearchTypePopupWindow;

/**
 * Handles a pick in the type popup and reruns the current query as the new type.
 */
final class SearchActivity$4 implements SearchTypePopupWindow.OnTypeSelectedListener {
    final SearchActivity activity;

    SearchActivity$4(SearchActivity searchActivity) {
        activity = searchActivity;
    }

    @Override
    public final void onTypeSelected(int type) {
        switch (type) {
            case 1:
                // Picking the type already active changes nothing but the popup's selection.
                if (activity.searchType == 2) {
                    activity.searchTypeText.setText(R.string.text_search_type_app);
                    // searchType must be set before showSearchProgress or doSearch, since both
                    // branch on it.
                    activity.searchType = type;
                    StatFactory.createEvent("search_type_switch_app").submit(activity.selfRef);

                    String currentText = activity.searchBar.getCurrentText();
                    // Suggestion pages are rebuilt with force, because a refresh would reuse the
                    // old type's fragment. Result pages search again. On the normal page only the
                    // label and type change.
                    if (activity.currentPage == 2 || activity.currentPage == 3) {
                        activity.showSearchProgress(currentText, true);
                    } else if (activity.currentPage == 1 || activity.currentPage == 4) {
                        activity.doSearch(currentText);
                    }
                }

                break;
            case 2:
                if (activity.searchType == 1) {
                    activity.searchType = type;
                    activity.searchTypeText.setText(R.string.text_search_type_appSet);
                    StatFactory.createEvent("search_type_switch_appSet").submit(activity.selfRef);

                    String currentText = activity.searchBar.getCurrentText();
                    if (activity.currentPage == 2 || activity.currentPage == 3) {
                        activity.showSearchProgress(currentText, true);
                    } else if (activity.currentPage == 1 || activity.currentPage == 4) {
                        activity.doSearch(currentText);
                    }
                }
                break;
        }
        //更新pop的状态
        activity.typePopup.selectType(activity.searchType);

    }
}
