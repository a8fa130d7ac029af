package com.syrimex.market.mainui;

import android.view.View;

public final class ActivityResultClicker {
    public View clickedView;

    public final void handleResult(int requestCode, int resultCode) {
        // -1 is Activity.RESULT_OK. The view is cleared on every result, so a click replays at
        // most once.
        if (requestCode == 7873 && resultCode == -1 && this.clickedView != null) {
            this.clickedView.performClick();
        }
        this.clickedView = null;
    }
}
