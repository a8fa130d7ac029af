/*
 * Shows the error dialog for a failed silent install, with a different message when the failure
 * count limit was hit. The caller fills the four public fields. writeExtras packs them into a
 * Bundle, readExtras unpacks them, and initViews builds the views from them. The only button,
 * confirm, first releases the waiting install callbacks and then tries to requeue the stashed
 * install task. On success the activity closes; on failure a metric is sent, the stash is logged
 * and a feedback toast appears while the dialog stays open.
 */
package com.syrimex.market.download.install.dialog;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.syrimex.market.R;
import com.syrimex.market.dialog.ActivityDialog;
import com.syrimex.market.download.install.InstallDialogs;
import com.syrimex.market.download.install.InstallManager;
import com.syrimex.market.download.install.InstallStateSerializer;
import com.syrimex.market.log.StatFactory;
import com.syrimex.market.util.ToastUtils;

public final class SilentInstallFailedDialog extends ActivityDialog {
    /**
     * Shown inside 【】 brackets in the message; when it is null the brackets are dropped and an
     * empty string is passed instead.
     */
    public String appName;
    /**
     * Selects the count-limit message instead of the plain one.
     */
    public boolean silentFailedCountLimit;
    /**
     * Serialized install state passed to InstallStateSerializer.restoreInstallTask when confirm is
     * clicked.
     */
    public String installStashInfo;
    public boolean isApk;

    @Override
    public final boolean writeExtras(Bundle outState) {
        // Both strings are required, and a null in either returns false before anything is
        // written. The two booleans always have a value and need no check.
        if (appName == null) {
            Log.e("AppInstaller", "SilentInstallFailedDialog - onCreateExtras - param appName is null");
            return false;
        }

        if (installStashInfo == null) {
            Log.e("AppInstaller", "SilentInstallFailedDialog - onCreateExtras - param installStashInfo is null");
            return false;
        }

        outState.putString("PARAM_REQUIRED_STRING_APP_NAME", appName);
        outState.putBoolean("PARAM_REQUIRED_BOOLEAN_SILENT_INSTALL_FAILED_COUNT_LIMIT", silentFailedCountLimit);
        outState.putString("PARAM_REQUIRED_STRING_INSTALL_STASH_INFO", installStashInfo);
        outState.putBoolean("PARAM_REQUIRED_BOOLEAN_IS_APK", isApk);
        return true;
    }

    @Override
    public final void readExtras(Bundle inState) {
        // Keys must match those written by writeExtras; a missing boolean reads back as false.
        appName = inState.getString("PARAM_REQUIRED_STRING_APP_NAME");
        silentFailedCountLimit = inState.getBoolean("PARAM_REQUIRED_BOOLEAN_SILENT_INSTALL_FAILED_COUNT_LIMIT");
        installStashInfo = inState.getString("PARAM_REQUIRED_STRING_INSTALL_STASH_INFO");
        isApk = inState.getBoolean("PARAM_REQUIRED_BOOLEAN_IS_APK");
    }

    @Override
    public final void initViews(Bundle arg1) {
        StatFactory.createEventBuilder("SilentInstallFailedDialog").param("event","show").send(activity);

        activity.titleView.setText(activity.getString(R.string.title_dialogInstall_installError, InstallDialogs
                .getFileTypeLabel(isApk)));
        if (silentFailedCountLimit){
            activity.messageView.setText(activity.getString(R.string.message_silentInstallFailedDialog_countLimit,
                    appName != null ? "【" + appName + "】" : ""));
        }else{
            activity.messageView.setText(activity.getString(R.string.message_silentInstallFailedDialog,
                    appName != null ? "【" + appName + "】" : ""));
        }

        activity.confirmButton.setVisibility(View.VISIBLE);
        activity.confirmButton.setText(R.string.button_dialog_know);
        activity.confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InstallManager manager = InstallManager.getInstance();
                // The install thread waiting on this dialog is released before the stashed task is
                // queued again.
                manager.installCallbacks.signal();
                StatFactory.createEventBuilder("SilentInstallFailedDialog").param("event","clickConfirmButton").send(activity);
                // Only a true result from restoreInstallTask closes the activity, so after a
                // failed restore the dialog stays on screen.
                if (InstallStateSerializer.restoreInstallTask(activity, installStashInfo)) {
                    activity.finish();
                    return;
                }

                // restoring the stashed install failed, report it and ask for feedback
                StatFactory.createMetricEvent().withCode(null, 0, "3210", 108, null).submit(activity);
                Log.e("AppInstaller", "SilentInstallFailedDialog - restore install stash failed " +
                        "installStash is " + installStashInfo);

                ToastUtils.show(activity, R.string.toast_dialogInstall_installFaildToFeedback);
            }
        });

        // With cancel hidden, confirm is the only button on the dialog.
        activity.cancelButton.setVisibility(View.GONE);
    }
}
