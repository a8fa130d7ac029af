/*
 * Offers a retry after a download error; DownloadDialogs uses it for a hijacked download. Confirm
 * increments asset.retryCount, sets status to 0 and restarts the download through
 * DownloadManager2, while cancel only closes. Both buttons finish the activity and then call
 * signal on InstallManager's installCallbacks. The show and each click are sent as
 * ReDownloadDialog events. writeExtras requires title, message and asset, and readExtras restores
 * them from the same keys.
 */
package com.syrimex.market.download.dialog;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.syrimex.market.R;
import com.syrimex.market.dialog.ActivityDialog;
import com.syrimex.market.download.DownloadManager2;
import com.syrimex.market.download.install.InstallManager;
import com.syrimex.market.log.StatFactory;
import com.syrimex.market.model.AppInfo;

public final class ReDownloadDialog extends ActivityDialog {

    public String title;
    public String message;
    public AppInfo asset;

    @Override
    public final boolean writeExtras(Bundle extras) {
        // The checks run in order title, message, asset; the first null one is logged and stops
        // the packing.
        if (this.title == null) {
            Log.e("AppInstaller", "ReDownloadDialog - onCreateExtras - param title is null");
            return false;
        }
        if (this.message == null) {
            Log.e("AppInstaller", "ReDownloadDialog - onCreateExtras - param message is null");
            return false;
        }
        if (this.asset == null) {
            Log.e("AppInstaller", "ReDownloadDialog - onCreateExtras - param asset is null");
            return false;
        }
        extras.putString("PARAM_OPTIONAL_STRING_TITLE", this.title);
        extras.putString("PARAM_OPTIONAL_STRING_MESSAGE", this.message);
        // Same key as IncrementUpdateErrorDialog, holding the whole serialized AppInfo.
        extras.putSerializable("PARAM_OPTIONAL_STRING_PKG_NAME", asset);
        return true;
    }

    @Override
    public final void readExtras(Bundle extras) {
        title = extras.getString("PARAM_OPTIONAL_STRING_TITLE");
        message = extras.getString("PARAM_OPTIONAL_STRING_MESSAGE");
        asset = (AppInfo) extras.getSerializable("PARAM_OPTIONAL_STRING_PKG_NAME");
    }

    @Override
    public final void initViews(Bundle savedInstanceState){
        StatFactory.createEventBuilder("ReDownloadDialog").param("event", "show").send(activity);
        activity.titleView.setText(title);
        activity.messageView.setText(message);

        activity.confirmButton.setText(R.string.title_dialogDownload_retry);
        activity.confirmButton.setVisibility(View.VISIBLE);
        activity.confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatFactory.createEventBuilder("ReDownloadDialog").param("event", "clickConfirmButton").send(activity);
                // retryCount rises by one on each confirm, so 0 becomes 1 on the first retry;
                // status is set to 0 before startDownload2 receives the asset.
                asset.retryCount++;
                asset.status = 0;
                // Passes the activity's base context to DownloadManager2.getInstance.
                DownloadManager2.getInstance(activity.getBaseContext()).startDownload2(asset);
                activity.finish();
                // signal follows finish on both buttons, so installCallbacks is notified whichever
                // button is pressed.
                InstallManager.getInstance().installCallbacks.signal();
            }
        });

        activity.cancelButton.setText(R.string.button_dialog_canecl);
        activity.cancelButton.setVisibility(View.VISIBLE);
        activity.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatFactory.createEventBuilder("ReDownloadDialog").param("event", "clickCancelButton").send(activity);
                activity.finish();
                InstallManager.getInstance().installCallbacks.signal();
            }
        });
    }
}
