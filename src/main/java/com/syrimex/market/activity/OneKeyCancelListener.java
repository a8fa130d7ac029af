/*
 * Cancel button of the one-key collect dialog: it logs the cancel event and returns false without
 * sending any request.
 */
package com.syrimex.market.activity;

import android.view.View;

import com.syrimex.market.dialog.MessageDialog;
import com.syrimex.market.log.StatFactory;

final class OneKeyCancelListener implements MessageDialog.OnButtonClickListener {
    final MyCollectListActivity activity;

    OneKeyCancelListener(MyCollectListActivity activity) {
        this.activity = activity;
    }

    public final boolean onButtonClick(MessageDialog dialog, View v) {
        StatFactory.createEvent("onekey_cancel").lookup("favorite_one_key_favorite_dialog_cancel_button").send(activity.getBaseContext());
        return false;
    }
}
