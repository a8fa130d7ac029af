package com.syrimex.market.activity;

import android.widget.PopupWindow;

import com.syrimex.market.widget.FontDrawable;

/**
 * Points the arrow back down on any dismissal, including taps outside the popup.
 */
final class SearchActivity$5 implements PopupWindow.OnDismissListener {
    final SearchActivity activity;

    SearchActivity$5(SearchActivity searchActivity) {
        activity = searchActivity;
    }

    @Override
    public final void onDismiss() {
        activity.searchTypeArrow.setArrowDirection(FontDrawable.Icon.DIRECTION_DOWN);
    }
}
