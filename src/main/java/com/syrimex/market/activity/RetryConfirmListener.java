/*
 * Retry button of the failed-batch dialog. It repeats the one-key confirm steps with the same app
 * list, logging its own retry event but the same progress-dialog event. It then sends a new
 * CollectAppRequest. A new BatchCollectCallback handles the result, so a second failure brings the
 * retry dialog back.
 */
package com.syrimex.market.activity;

import android.view.View;

import com.syrimex.market.R;
import com.syrimex.market.dialog.MessageDialog;
import com.syrimex.market.dialog.ProgressDialog;
import com.syrimex.market.log.StatFactory;
import com.syrimex.market.net.request.CollectAppRequest;

import java.util.List;

final class RetryConfirmListener implements MessageDialog.OnButtonClickListener {
    final List list;
    final MyCollectListActivity activity;

    RetryConfirmListener(MyCollectListActivity activity, List list) {
        this.activity = activity;
        this.list = list;
    }

    public final boolean onButtonClick(MessageDialog dialog, View v) {
        StatFactory.createEvent("re_onekey").lookup("favorite_batch_favorite_failure_dialog_retry_button").send(activity.getBaseContext());
        activity.hintView.hide(true);
        ProgressDialog progressDialog = new ProgressDialog(activity);
        progressDialog.setIndeterminate(true);
        // With cancelling off, the user cannot dismiss the progress while the retry request runs;
        // only the callback closes it.
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage(activity.getResources().getQuantityString(R.plurals.message_appSetCollect_progress_add, list.size(), list.size()));
        progressDialog.show();
        StatFactory.createEventBuilder("favorite_batch_favorite_progress_dialog_diaplsy").send(activity.getBaseContext());
        new CollectAppRequest(activity.getBaseContext(), activity.getFeatureKey(), list, new BatchCollectCallback(activity, progressDialog, list)).commitFor(activity);
        return false;
    }
}
