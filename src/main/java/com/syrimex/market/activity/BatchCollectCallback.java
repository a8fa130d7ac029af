/*
 * Handles the reply to a batch collect request for the apps in list. On success it closes the
 * progress dialog, reports the count and reloads the activity's list. A response that is not a
 * success, or a request error, closes the dialog and offers a retry dialog that resends the same
 * list.
 */
package com.syrimex.market.activity;

import android.app.Activity;

import com.syrimex.market.R;
import com.syrimex.market.dialog.MessageDialog;
import com.syrimex.market.dialog.ProgressDialog;
import com.syrimex.market.log.StatFactory;
import com.syrimex.market.net.RequestError;
import com.syrimex.market.net.ResponseListener;
import com.syrimex.market.net.response.BaseResponse;
import com.syrimex.market.util.ToastUtils;

import java.util.List;

final class BatchCollectCallback extends ResponseListener {

    final ProgressDialog dialog;
    final List list;
    final MyCollectListActivity activity;

    BatchCollectCallback(MyCollectListActivity activity, ProgressDialog dialog, List list) {
        this.activity = activity;
        this.dialog = dialog;
        this.list = list;
    }

    public void onSuccess(Object obj) {
        if (((BaseResponse) obj).isSuccess()) {
            dialog.dismiss();
            StatFactory.createEvent("onekey_success").submit(activity.getBaseContext());
            // The list size is passed twice: once to pick the plural form and once as the format
            // argument.
            ToastUtils.show(activity.getBaseContext(), activity.getResources().getQuantityString(R.plurals.toast_appSetCollect_collect_success, list.size(), list.size()));
            activity.setResult(Activity.RESULT_OK);
            // initListeners() shows the loading hint and requests the collected list again, so the
            // newly collected apps appear.
            activity.initListeners();
            return;
        } else {
            dialog.dismiss();
            showCollectFailure();
            return;
        }
    }

    public void onError(RequestError requesterror) {
        dialog.dismiss();
        showCollectFailure();
    }

    private void showCollectFailure() {
        MessageDialog.Builder builder = new MessageDialog.Builder(activity);
        builder.setTitle2(R.string.title_collect_dialog_all);
        builder.setMessage(R.string.message_collect_dialog_collect_failure);
        // The retry listener builds a new progress dialog and a new callback of this class, so a
        // retry can fail and be offered again any number of times.
        builder.setConfirmButton(R.string.button_collect_dialog_retry, new RetryConfirmListener(activity, list));
        builder.setCancelButton(R.string.cancel, new RetryCancelListener(activity));
        builder.show();
    }
}
