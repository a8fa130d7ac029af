/*
 * Shows a two-button dialog about the save location's space: confirm opens the settings screen and
 * cancel only closes. The display and each click are sent as space_location_stat events. The
 * caller fills title and message. writeExtras packs them into a Bundle under the keys readExtras
 * reads back, and initViews writes them into the host activity's views.
 */
package com.syrimex.market.download.dialog;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.syrimex.market.R;
import com.syrimex.market.activity.SettingActivity;
import com.syrimex.market.dialog.ActivityDialog;
import com.syrimex.market.log.StatFactory;

public final class ChooseSpaceDialog extends ActivityDialog {

    public String title;
    public String message;

    @Override
    public final boolean writeExtras(Bundle extras) {
        // Both strings are required; the first null one is logged, and false is returned without
        // putting either string into extras.
        if (this.title == null) {
            Log.e("AppInstaller", "ChooseSpaceDialog - onCreateExtras - param title is null");
            return false;
        }
        if (this.message == null) {
            Log.e("AppInstaller", "ChooseSpaceDialog - onCreateExtras - param message is null");
            return false;
        }
        extras.putString("PARAM_OPTIONAL_STRING_TITLE", this.title);
        extras.putString("PARAM_OPTIONAL_STRING_MESSAGE", this.message);
        return true;
    }

    @Override
    public final void readExtras(Bundle extras) {
        // The keys must match writeExtras; a key missing from extras yields null here.
        title = extras.getString("PARAM_OPTIONAL_STRING_TITLE");
        message = extras.getString("PARAM_OPTIONAL_STRING_MESSAGE");
    }

    @Override
    public final void initViews(Bundle savedInstanceState){
        // 空间不足显示
        StatFactory.createEventBuilder("space_location_stat").param("space_loaction_action", "save_location_display").send(activity);
        activity.titleView.setText(title);
        activity.messageView.setText(message);
        activity.confirmButton.setText(R.string.button_dialog_setting);
        activity.confirmButton.setVisibility(View.VISIBLE);
        // Sends the click event before launching settings, then finishes so the dialog is not left
        // on the back stack behind the settings screen.
        activity.confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 空间不足点击
                StatFactory.createEventBuilder("space_location_stat").param("space_loaction_action", "save_location_set").send(activity);
                SettingActivity.launch(activity);
                activity.finish();
            }
        });

        activity.cancelButton.setText(R.string.button_dialog_canecl);
        activity.cancelButton.setVisibility(View.VISIBLE);
        activity.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cancel event reuses the download_location_not_enough_cancel value that
                // ClearPackageDialog sends, so both dialogs' cancels are counted under one action.
                StatFactory.createEventBuilder("space_location_stat").param("space_loaction_action", "download_location_not_enough_cancel").send(activity);
                activity.finish();
            }
        });
    }
}
