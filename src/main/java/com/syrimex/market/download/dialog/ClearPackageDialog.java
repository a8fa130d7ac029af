/*
 * Shows the not-enough-download-space dialog. Its clear button opens PackageClearActivity and its
 * cancel button only closes. The display, clear and cancel each send a space_location_stat event
 * with a download_location_not_enough_* action. The caller sets title and message; writeExtras
 * checks them and packs them into a Bundle, readExtras restores them from the same keys, and
 * initViews puts them in the host activity's title and message views.
 */
package com.syrimex.market.download.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.syrimex.market.R;
import com.syrimex.market.activity.PackageClearActivity;
import com.syrimex.market.dialog.ActivityDialog;
import com.syrimex.market.log.StatFactory;

public final class ClearPackageDialog extends ActivityDialog {

    public String title;
    public String message;

    @Override
    public final boolean writeExtras(Bundle extras) {
        // Refuses the dialog when title or message is null, logging which one and writing nothing
        // to extras.
        if (this.title == null) {
            Log.e("AppInstaller", "ClearPackageDialog - onCreateExtras - param title is null");
            return false;
        }
        if (this.message == null) {
            Log.e("AppInstaller", "ClearPackageDialog - onCreateExtras - param message is null");
            return false;
        }
        extras.putString("PARAM_OPTIONAL_STRING_TITLE", this.title);
        extras.putString("PARAM_OPTIONAL_STRING_MESSAGE", this.message);
        return true;
    }

    @Override
    public final void readExtras(Bundle extras) {
        // Reads the same two keys writeExtras wrote; a missing key leaves the field null.
        title = extras.getString("PARAM_OPTIONAL_STRING_TITLE");
        message = extras.getString("PARAM_OPTIONAL_STRING_MESSAGE");
    }

    @Override
    public final void initViews(Bundle savedInstanceState){
        StatFactory.createEventBuilder("space_location_stat").param("space_loaction_action", "download_location_not_enough_display").send(activity);
        activity.titleView.setText(title);
        activity.messageView.setText(message);
        activity.confirmButton.setText(R.string.button_dialogPackageClear_clear);
        activity.confirmButton.setVisibility(View.VISIBLE);
        // Sends the clean event, starts PackageClearActivity from the dialog's activity, then
        // finishes so this dialog is not left behind the clearing screen.
        activity.confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatFactory.createEventBuilder("space_location_stat").param("space_loaction_action", "download_location_not_enough_clean").send(activity);
                activity.startActivity(new Intent(activity, PackageClearActivity.class));
                activity.finish();
            }
        });

        activity.cancelButton.setText(R.string.button_dialog_canecl);
        activity.cancelButton.setVisibility(View.VISIBLE);
        activity.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same action value as ChooseSpaceDialog's cancel.
                StatFactory.createEventBuilder("space_location_stat").param("space_loaction_action", "download_location_not_enough_cancel").send(activity);
                activity.finish();
            }
        });
    }

}
