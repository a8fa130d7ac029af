/*
 * Cancel button of the dialog shown after a failed batch collect: it logs its cancel event and
 * returns false without sending another request.
 */
package com.syrimex.market.activity;

import android.view.View;

import com.syrimex.market.dialog.MessageDialog;
import com.syrimex.market.log.StatFactory;

final class RetryCancelListener implements MessageDialog.OnButtonClickListener {
    final MyCollectListActivity activity;

    RetryCancelListener(MyCollectListActivity activity) {
        this.activity = activity;
    }

    public final boolean onButtonClick(MessageDialog dialog, View v) {
        StatFactory.createEvent("re_onekey_cancel").lookup("favorite_batch_favorite_failure_dialog_cancel_button").send(activity.getBaseContext());
        return false;
    }

}
