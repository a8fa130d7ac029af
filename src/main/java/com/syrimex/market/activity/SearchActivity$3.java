package com.syrimex.market.activity;

import android.view.View;

import com.syrimex.market.util.DensityUtil;
import com.syrimex.market.util.KeyboardUtils;
import com.syrimex.market.widget.FontDrawable;
import com.syrimex.market.widget.SearchTypePopupWindow;

/**
 * Toggles the search-type popup under the back button.
 */
final class SearchActivity$3 implements View.OnClickListener {
    final SearchActivity activity;

    SearchActivity$3(SearchActivity searchActivity) {
        activity = searchActivity;
    }

    @Override
    public final void onClick(View view) {
        // The keyboard is hidden first so it does not cover the dropdown.
        KeyboardUtils.hideKeyboard(activity);
        // The popup and its listeners are created once and reused on later taps.
        if (activity.typePopup == null) {
            activity.typePopup = new SearchTypePopupWindow(activity);
            activity.typePopup.typeListener = new SearchActivity$4(activity);

            activity.typePopup.setOnDismissListener(new SearchActivity$5(activity));
        }

        if (!activity.typePopup.isShowing()) {
            int popWidth = activity.backButton.getLayoutParams().width;
            // x is half the back button's width, e.g. 24 for a width of 48; y lifts the popup 5
            // dp.
            activity.typePopup.showAsDropDown(activity.backButton, popWidth / 2, -DensityUtil.dpToPx(activity.typePopup.context, 5));
            activity.searchTypeArrow.setArrowDirection(FontDrawable.Icon.DIRECTION_UP);
        } else {
            activity.typePopup.dismiss();
        }
    }
}
