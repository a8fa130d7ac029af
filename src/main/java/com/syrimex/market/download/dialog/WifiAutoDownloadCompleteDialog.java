/*
 * Tells the user that automatic updates have finished and offers to install them: confirm opens
 * AppUpdateActivity and cancel closes. The display sends a dialog_show event and each button sends
 * a dialog_btn_click event. The caller sets title and message; writeExtras requires and packs
 * them, and readExtras reads them back from the same keys.
 */
package com.syrimex.market.download.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.syrimex.market.R;
import com.syrimex.market.activity.AppUpdateActivity;
import com.syrimex.market.dialog.ActivityDialog;
import com.syrimex.market.log.StatFactory;

public final class WifiAutoDownloadCompleteDialog extends ActivityDialog {

    public String title;
    public String message;

    @Override
    public final boolean writeExtras(Bundle extras) {
        // A null title or message logs the reason and returns false before anything is put in
        // extras.
        if (this.title == null) {
            Log.e("AppInstaller", "WifiAutoDownloadCompleteDialog - onCreateExtras - param title is null");
            return false;
        }
        if (this.message == null) {
            Log.e("AppInstaller", "WifiAutoDownloadCompleteDialog - onCreateExtras - param message is null");
            return false;
        }
        extras.putString("PARAM_OPTIONAL_STRING_TITLE", this.title);
        extras.putString("PARAM_OPTIONAL_STRING_MESSAGE", this.message);
        return true;
    }

    @Override
    public final void readExtras(Bundle extras) {
        title = extras.getString("PARAM_OPTIONAL_STRING_TITLE");
        message = extras.getString("PARAM_OPTIONAL_STRING_MESSAGE");
    }

    @Override
    public final void initViews(Bundle savedInstanceState){
        // 自动升级结束显示
        StatFactory.createEventBuilder("dialog").param("dialog_show", "auto_update_finish").send(activity);
        activity.titleView.setText(title);
        activity.messageView.setText(message);

        activity.confirmButton.setText(R.string.button_dialogDownload_install);
        activity.confirmButton.setVisibility(View.VISIBLE);
        activity.confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 自动升级完成-立即升级&立即安装
                StatFactory.createEventBuilder("dialog").param("dialog_btn_click", "auto_update_finish_install").send(activity);
                // Only opens AppUpdateActivity; this click starts no install itself.
                activity.startActivity(new Intent(activity, AppUpdateActivity.class));
                activity.finish();
            }
        });

        // The cancel button shows the handle-later label, and its click only sends
        // auto_update_finish_ignore and finishes.
        activity.cancelButton.setText(R.string.button_dialogDownload_handleLater);
        activity.cancelButton.setVisibility(View.VISIBLE);
        activity.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatFactory.createEventBuilder("dialog").param("dialog_btn_click", "auto_update_finish_ignore").send(activity);
                activity.finish();
            }
        });
    }
}
