package com.syrimex.market.mainui;

import android.app.Activity;
import android.view.View;

public final class ActivityResultClicker {
    public View clickedView;

    public final void handleResult(int requestCode, int resultCode) {
        // The view is cleared on every result, so a click replays at
        // most once.
        if (requestCode == 7873 && resultCode == Activity.RESULT_OK && this.clickedView != null) {
            this.clickedView.performClick();
        }
        this.clickedView = null;
    }
}
