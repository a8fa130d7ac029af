/*
 * Decides at show time how to handle the package named packageName. initViews only logs a show
 * event. onShow looks the package up, and if it is absent, restores the stashed install and closes
 * without offering any choice. A system package gets a single acknowledge button, and any other
 * package gets an uninstall button that opens the system delete screen, plus cancel. writeExtras
 * requires packageName, appName and installStashInfo, and readExtras reads them back under the
 * same keys.
 */
package com.syrimex.market.download.install.dialog;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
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
 * 签名错误的弹框
 */
public final class SignatureNotMatchDialog extends ActivityDialog {

    public String packageName;
    public String appName;
    public String installStashInfo;

    @Override
    public boolean writeExtras(Bundle bundle) {
        // Each of the three strings must be non-null; the first null logs and returns false before
        // anything is written.
        if (packageName == null) {
            Log.e("AppInstaller", "SignatureNotMatchDialog - onCreateExtras - param packageName is null");
            return false;
        }
        if (appName == null) {
            Log.e("AppInstaller", "SignatureNotMatchDialog - onCreateExtras - param appName is null");
            return false;
        }
        if (installStashInfo == null) {
            Log.e("AppInstaller", "SignatureNotMatchDialog - onCreateExtras - param installStashInfo is null");
            return false;
        }
        bundle.putString("PARAM_REQUIRED_PACKAGE_NAME", packageName);
        bundle.putString("PARAM_REQUIRED_APP_NAME", appName);
        bundle.putString("PARAM_REQUIRED_STRING_INSTALL_STASH_INFO", installStashInfo);
        return true;
    }

    @Override
    public void readExtras(Bundle bundle) {
        packageName = bundle.getString("PARAM_REQUIRED_PACKAGE_NAME");
        appName = bundle.getString("PARAM_REQUIRED_APP_NAME");
        installStashInfo = bundle.getString("PARAM_REQUIRED_STRING_INSTALL_STASH_INFO");
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        StatFactory.createEventBuilder("SignatureNotMatchDialog").addParam("event", "show").send(activity);
    }

    @Override
    public void onShow() {
        super.onShow();

        ApplicationInfo oldAppInfo;
        try {
            // GET_UNINSTALLED_PACKAGES also matches packages that were uninstalled but kept their
            // data, so only a name with no record at all throws NameNotFoundException.
            oldAppInfo = activity.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();

            // With no package found, the stashed task is restored directly. Only the failure
            // branch signals the install manager; the success branch just finishes.
            if (InstallStateSerializer.restoreInstallTask(activity, installStashInfo)) {
                activity.finish();
            } else {
                // The metric's fourth argument, 107, sets this restore failure apart from the 103
                // and 106 of the other dialogs.
                StatFactory.createMetricEvent().build(null, 0, "3210", 107, null).submit(activity);
                Log.e("AppInstaller", "SignatureNotMatchDialog - restore install stash failed installStash is " + installStashInfo);
                ToastUtils.showToast(activity, R.string.toast_dialogInstall_installFaildToFeedback);
                InstallManager.getInstance().installCallbacks.signal();
                activity.finish();
            }

            // Returning here keeps the title, message and buttons below from being set on an
            // activity that is already finishing.
            return;
        }

        activity.titleView.setText(R.string.dlg_title_signature);

        // The mask keeps only the FLAG_SYSTEM bit (0x1): flags 0x81 give 0x81 & 0x1 = 0x1, which
        // is true, while flags 0x80 give 0, which is false.
        boolean isSystemApp = ((oldAppInfo.flags & ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM);
        if (isSystemApp) {
            activity.messageView.setText(activity.getString(R.string.dlg_msg_signature_system_app, appName));
            activity.confirmButton.setVisibility(View.VISIBLE);
            activity.confirmButton.setText(R.string.i_know);
            activity.confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    StatFactory.createEventBuilder("SignatureNotMatchDialog").addParam("event", "clickConfirmButton").send(activity);

                    InstallManager.getInstance().installCallbacks.signal();
                    activity.finish();
                }
            });
            activity.cancelButton.setVisibility(View.GONE);
        } else {
            activity.messageView.setText(activity.getString(R.string.dlg_msg_signature, appName));
            activity.confirmButton.setVisibility(View.VISIBLE);
            activity.confirmButton.setText(R.string.uninstall);
            activity.confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Uninstall signals and starts ACTION_DELETE with a URI such as
                    // package:com.example.app, but does not finish the activity, so the dialog
                    // remains until cancel is pressed.
                    InstallManager.getInstance().installCallbacks.signal();

                    StatFactory.createEventBuilder("SignatureNotMatchDialog").addParam("event", "clickConfirmButton").send(activity);

                    Intent intent = new Intent(Intent.ACTION_DELETE, Uri.fromParts("package", packageName, null));
                    try {
                        activity.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        // If no activity handles the delete intent, only a toast naming the app is
                        // shown and the dialog stays open.
                        ToastUtils.showToast(activity, activity.getString(R.string.toast_installDialog_invokeSystemInstallFiald, appName));
                    }
                }
            });
            activity.cancelButton.setVisibility(View.VISIBLE);
            activity.cancelButton.setText(R.string.cancel);
            activity.cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Cancel signals and finishes without restoring the stash.
                    InstallManager.getInstance().installCallbacks.signal();

                    StatFactory.createEventBuilder("SignatureNotMatchDialog").addParam("event", "clickCancelButton").send(activity);

                    activity.finish();
                }
            });
        }
    }
}
