/*
 * Offers a full-package download after an incremental update failed. Confirm restarts the download
 * of asset through DownloadManager2, and cancel only closes. Both buttons finish the activity and
 * then call signal on InstallManager's installCallbacks. writeExtras requires title, message and
 * asset, and sends asset through the Bundle as a Serializable. The show event is logged under the
 * ReDownloadDialog event name.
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

public final class IncrementUpdateErrorDialog extends ActivityDialog {

    /**
     * Package-private fields, so only code in this package, such as DownloadDialogs, can set them.
     */
    String title;
    String message;
    AppInfo asset;

    @Override
    public final boolean writeExtras(Bundle extras) {
        if (this.title == null) {
            Log.e("AppInstaller", "IUErrorDialog - onCreateExtras - param title is null");
            return false;
        }
        if (this.message == null) {
            Log.e("AppInstaller", "IUErrorDialog - onCreateExtras - param message is null");
            return false;
        }
        if (this.asset == null) {
            Log.e("AppInstaller", "IUErrorDialog - onCreateExtras - param asset is null");
            return false;
        }
        extras.putString("PARAM_OPTIONAL_STRING_TITLE", this.title);
        extras.putString("PARAM_OPTIONAL_STRING_MESSAGE", this.message);
        // The whole AppInfo is stored under the PARAM_OPTIONAL_STRING_PKG_NAME key, which
        // readExtras casts back from; ReDownloadDialog uses the same key.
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
        activity.confirmButton.setText(R.string.button_dialogIUEroor_downloadCompletePack);
        activity.confirmButton.setVisibility(View.VISIBLE);
        activity.confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes asset unchanged to startDownload2, whereas ReDownloadDialog raises
                // retryCount and sets status first.
                DownloadManager2.getInstance(activity).startDownload2(asset);
                activity.finish();
                // Both buttons call signal after finish, so installCallbacks is notified whichever
                // choice is made.
                InstallManager.getInstance().installCallbacks.signal();
            }
        });

        activity.cancelButton.setText(R.string.button_dialog_canecl);
        activity.cancelButton.setVisibility(View.VISIBLE);
        activity.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
                InstallManager.getInstance().installCallbacks.signal();
            }
        });
    }
}
