/*
 * Shows a title and message supplied by the caller and offers to retry an install whose state is
 * held in installStashInfo. writeExtras packs the three strings into a Bundle, and readExtras
 * reads them back before initViews fills the views. Both buttons first signal the install
 * manager's callbacks and log a stat event. Retry then restores the stashed task, while cancel
 * just closes.
 */
package com.syrimex.market.download.install.dialog;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.syrimex.market.R;
import com.syrimex.market.dialog.ActivityDialog;
import com.syrimex.market.download.install.InstallManager;
import com.syrimex.market.download.install.InstallStateSerializer;
import com.syrimex.market.log.StatFactory;
import com.syrimex.market.util.ToastUtils;

/**
 * 重新安装的弹框
 */
public final class ReinstallDialog extends ActivityDialog {

    public String title;
    public String message;
    public String installStashInfo;

    @Override
    public boolean writeExtras(Bundle bundle) {
        // The checks run in the order title, message, stash; the first null logs and returns false
        // before any key is written.
        if (title == null) {
            Log.e("AppInstaller", "ReinstallDialog - onCreateExtras - param title is null");
            return false;
        }
        if (message == null) {
            Log.e("AppInstaller", "ReinstallDialog - onCreateExtras - param message is null");
            return false;
        }
        if (installStashInfo == null) {
            Log.e("AppInstaller", "ReinstallDialog - onCreateExtras - param installStashInfo is null");
            return false;
        }
        bundle.putString("PARAM_REQUIRED_STRING_INSTALL_STASH_INFO", installStashInfo);
        bundle.putString("PARAM_OPTIONAL_STRING_TITLE", title);
        bundle.putString("PARAM_OPTIONAL_STRING_MESSAGE", message);
        return true;
    }

    @Override
    public void readExtras(Bundle bundle) {
        // Keys mirror writeExtras; a missing key comes back as null.
        title = bundle.getString("PARAM_OPTIONAL_STRING_TITLE");
        message = bundle.getString("PARAM_OPTIONAL_STRING_MESSAGE");
        installStashInfo = bundle.getString("PARAM_REQUIRED_STRING_INSTALL_STASH_INFO");
    }

    @Override
    public void initViews(Bundle savedInstanceState) {

        StatFactory.createEventBuilder("ReinstallDialog").addParam("event", "show").send(activity);

        activity.titleView.setText(title);
        activity.messageView.setText(message);
        activity.confirmButton.setText(R.string.button_dialog_retryInstall);
        activity.confirmButton.setVisibility(View.VISIBLE);
        activity.confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Signalling before the restore means both outcomes below only need to finish the
                // activity.
                InstallManager.getInstance().installCallbacks.signal();

                StatFactory.createEventBuilder("ReinstallDialog").addParam("event", "clickConfirmButton").send(activity);

                // The stashed task is rerun. On failure a metric and a toast are emitted, and the
                // dialog closes too, as the manager has already been told that it closed.
                if (InstallStateSerializer.restoreInstallTask(activity, installStashInfo)) {
                    activity.finish();
                } else {
                    // The metric's fourth argument, 106, sets this restore failure apart from the
                    // 103 and 107 used by the other dialogs; a toast is shown and the dialog still
                    // closes.
                    StatFactory.createMetricEvent().build(null, 0, "3210", 106, null).submit(activity);
                    Log.e("AppInstaller", "ReinstallDialog - restore install stash failed installStash is " + installStashInfo);
                    ToastUtils.showToast(activity, R.string.toast_dialogInstall_installFaildToFeedback);
                    activity.finish();
                }
            }
        });
        activity.cancelButton.setText(R.string.button_dialog_canecl);
        activity.cancelButton.setVisibility(View.VISIBLE);
        activity.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                InstallManager.getInstance().installCallbacks.signal();

                StatFactory.createEventBuilder("ReinstallDialog").addParam("event", "clickCancelButton").send(activity);

                activity.finish();
            }
        });
    }
}
