/*
 * Shows an install-failure dialog with size text like the no-root variant, and on confirm calls
 * ObbDirMountManager.setDataPackageEnabled(activity, true) and reruns the stashed install held in
 * installStashInfo. writeExtras stores the sizes, name and stash string under fixed keys, and
 * readExtras restores them before initViews runs. Each button first signals the install manager's
 * callbacks and logs a stat event. Confirm then restores the stash, while cancel just finishes.
 */
package com.syrimex.market.download.install.dialog;

import android.os.Bundle;
import android.text.Html;
import android.text.format.Formatter;
import android.util.Log;
import android.view.View;

import com.syrimex.market.R;
import com.syrimex.market.dialog.ActivityDialog;
import com.syrimex.market.download.install.InstallManager;
import com.syrimex.market.download.install.InstallStateSerializer;
import com.syrimex.market.download.install.obb.ObbDirMountManager;
import com.syrimex.market.log.StatFactory;
import com.syrimex.market.util.ToastUtils;

/**
 * 处理已ROOT情况下安装，本来需要设置enabled属性的，结果没设置成功的dialog
 */
public final class OpenDataDirMountRootedDialog extends ActivityDialog {
    public long packageSize;
    public long saveSize;
    public long remainingSize;
    public String appName;
    public String installStashInfo;

    @Override
    public boolean writeExtras(Bundle bundle) {
        // A nonzero packageSize and a non-null installStashInfo are both required; if either check
        // fails, it logs and returns false before any key is written. saveSize and remainingSize
        // may be 0 and appName may be null.
        if (packageSize == 0) {
            Log.e("AppInstaller", "OpenDataDirMountRootedDialog - onCreateExtras - param needSize is 0");
            return false;
        }
        if (installStashInfo == null) {
            Log.e("AppInstaller", "OpenDataDirMountRootedDialog - onCreateExtras - param installStashInfo is null");
            return false;
        }
        bundle.putLong("PARAM_REQUIRED_LONG_DATA_PACKAGE_SIZE", packageSize);
        bundle.putLong("PARAM_REQUIRED_LONG_SAVE_SIZE", saveSize);
        bundle.putLong("PARAM_REQUIRED_LONG_REMAINING_SIZE", remainingSize);
        bundle.putString("PARAM_REQUIRED_STRING_SHOW_APP_NAME", appName);
        bundle.putString("PARAM_REQUIRED_STRING_INSTALL_STASH_INFO", installStashInfo);
        return true;
    }

    @Override
    public void readExtras(Bundle bundle) {
        // Keys mirror writeExtras; missing longs read back as 0 and missing strings as null.
        packageSize = bundle.getLong("PARAM_REQUIRED_LONG_DATA_PACKAGE_SIZE");
        saveSize = bundle.getLong("PARAM_REQUIRED_LONG_SAVE_SIZE");
        remainingSize = bundle.getLong("PARAM_REQUIRED_LONG_REMAINING_SIZE");
        appName = bundle.getString("PARAM_REQUIRED_STRING_SHOW_APP_NAME");
        installStashInfo = bundle.getString("PARAM_REQUIRED_STRING_INSTALL_STASH_INFO");
    }

    @Override
    public void initViews(Bundle savedInstanceState) {

        StatFactory.createEventBuilder("OpenDataDirMountRootedDialog").addParam("event", "show").send(activity);

        activity.titleView.setText(R.string.title_installFaild_xpkFaild);

        // A nonzero saveSize selects the message that also lists the saved size, and zero leaves
        // it out. A present appName is shown as 【name】, and an absent one as nothing.
        if (saveSize != 0) {
            activity.messageView.setText(Html.fromHtml(String.format(activity.getString(R.string.message_openDataDirMountRootedDialog_withSaveSize),
                    (appName != null ? "【" + appName + "】" : ""),
                    Formatter.formatFileSize(activity, packageSize),
                    Formatter.formatFileSize(activity, saveSize),
                    Formatter.formatFileSize(activity, remainingSize))));
        } else {
            activity.messageView.setText(Html.fromHtml(String.format(activity.getString(R.string.message_openDataDirMountRootedDialog_noSaveSize),
                    (appName != null ? "【" + appName + "】" : ""),
                    Formatter.formatFileSize(activity, packageSize),
                    Formatter.formatFileSize(activity, remainingSize))));
        }

        activity.confirmButton.setVisibility(View.VISIBLE);
        activity.confirmButton.setText(R.string.button_dialog_toOpen);
        activity.confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Signalling happens before the restore is tried, so both outcomes below only need
                // to finish the activity.
                InstallManager.getInstance().installCallbacks.signal();

                StatFactory.createEventBuilder("OpenDataDirMountRootedDialog").addParam("event", "clickConfirmButton").send(activity);

                InstallManager.getInstance();
                // This call finishes before the stash is restored, so the rerun task starts only
                // after it has returned.
                ObbDirMountManager.setDataPackageEnabled(activity, true);

                // The stashed task is rerun. On failure a metric is submitted and a toast is shown,
                // and the dialog closes too, as the manager has already been told that it closed.
                if (InstallStateSerializer.restoreInstallTask(activity, installStashInfo)) {
                    activity.finish();
                } else {
                    // The metric's fourth argument, 103, is what sets this dialog's restore
                    // failure apart from the 106 and 107 used by the reinstall and signature
                    // dialogs. The log line includes the stash string for diagnosis.
                    StatFactory.createMetricEvent().build(null, 0, "3210", 103, null).submit(activity);
                    Log.e("AppInstaller", "OpenDataDirMountRootedDialog - restore install stash failed installStash is " + installStashInfo);
                    ToastUtils.showToast(activity, R.string.toast_dialogInstall_installFaildToFeedback);
                    activity.finish();
                }
            }
        });

        activity.cancelButton.setVisibility(View.VISIBLE);
        activity.cancelButton.setText(R.string.button_dialog_canecl);
        activity.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Cancel signals and logs but leaves both the setting and the stash untouched.
                InstallManager.getInstance().installCallbacks.signal();

                StatFactory.createEventBuilder("OpenDataDirMountRootedDialog").addParam("event", "clickCancelButton").send(activity);

                activity.finish();
            }
        });

    }
}
