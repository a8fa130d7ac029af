/*
 * Confirm button of the one-key collect dialog. It logs the click, hides the hint view, and shows
 * a progress dialog with the number of apps to collect. It then sends one CollectAppRequest for
 * the whole list. The progress dialog is passed to BatchCollectCallback, which closes it and then
 * either reloads the list or offers a retry.
 */
package com.syrimex.market.activity;

import android.view.View;

import com.syrimex.market.R;
import com.syrimex.market.dialog.MessageDialog;
import com.syrimex.market.dialog.ProgressDialog;
import com.syrimex.market.log.StatFactory;
import com.syrimex.market.net.request.CollectAppRequest;

import java.util.List;

final class OneKeyConfirmListener implements MessageDialog.OnButtonClickListener {
    final List list;
    final MyCollectListActivity activity;

    OneKeyConfirmListener(MyCollectListActivity activity, List list) {
        this.activity = activity;
        this.list = list;
    }

    public final boolean onButtonClick(MessageDialog dialog, View v) {
        StatFactory.createEvent("onekey_confirm").lookup("favorite_one_key_favorite_dialog_confirm_button").send(activity.getBaseContext());
        activity.hintView.hide(true);
        ProgressDialog progressDialog = new ProgressDialog(activity);
        progressDialog.setIndeterminate(true);
        // The dialog cannot be closed by back or by an outside touch, so BatchCollectCallback
        // closes it when the request ends.
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage(activity.getResources().getQuantityString(R.plurals.message_appSetCollect_progress_add, list.size(), list.size()));
        progressDialog.show();
        StatFactory.createEventBuilder("favorite_batch_favorite_progress_dialog_diaplsy").send(activity.getBaseContext());
        new CollectAppRequest(activity.getBaseContext(), activity.getFeatureKey(), list, new BatchCollectCallback(activity, progressDialog, list)).commitFor(activity);
        return false;
    }
}
