/*
 * Tells the user an install cannot go on for lack of storage and offers to open the package
 * cleanup screen. The caller sets the sizes and app name. writeExtras stores them in a Bundle and
 * readExtras restores them before initViews formats the message. Clean starts PackageClearActivity
 * and closes this activity, while cancel just closes it. The display and each click are sent as
 * stat events.
 */
package com.syrimex.market.download.install.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.format.Formatter;
import android.util.Log;
import android.view.View;

import com.syrimex.market.R;
import com.syrimex.market.activity.PackageClearActivity;
import com.syrimex.market.dialog.ActivityDialog;
import com.syrimex.market.log.StatFactory;

public final class StorageNotEnoughDialog extends ActivityDialog {
    public long packageSize;
    public long saveSize;
    public long remainingSize;
    public String appName;

    @Override
    public final boolean writeExtras(Bundle outState) {
        // Only packageSize is required. saveSize and remainingSize may be 0 and appName may be
        // null, so a zero package size is the one case that returns false.
        if (packageSize == 0){
            Log.e("AppInstaller", "StorageNotEnoughDialog - onCreateExtras - param needSize is 0");
            return false;
        }

        outState.putLong("PARAM_REQUIRED_LONG_DATA_PACKAGE_SIZE", packageSize);
        outState.putLong("PARAM_REQUIRED_LONG_SAVE_SIZE", saveSize);
        outState.putLong("PARAM_REQUIRED_LONG_REMAINING_SIZE", remainingSize);
        outState.putString("PARAM_REQUIRED_STRING_SHOW_APP_NAME",appName);
        return true;
    }

    @Override
    public final void readExtras(Bundle inState) {
        // Absent long extras read back as 0; for saveSize that selects the shorter message.
        packageSize = inState.getLong("PARAM_REQUIRED_LONG_DATA_PACKAGE_SIZE");
        saveSize = inState.getLong("PARAM_REQUIRED_LONG_SAVE_SIZE");
        remainingSize = inState.getLong("PARAM_REQUIRED_LONG_REMAINING_SIZE");
        appName = inState.getString("PARAM_REQUIRED_STRING_SHOW_APP_NAME");
    }

    @SuppressWarnings("deprecation")
    @Override
    public final void initViews(Bundle arg0) {
        StatFactory.createEventBuilder("StorageNotEnoughDialog").param("event","show").send(activity);

        activity.titleView.setText(R.string.title_installFaild_xpkFaild);
        // A nonzero saveSize picks the template with four arguments: bracketed name, package size,
        // save size and remaining space. With saveSize 0 the save size is dropped and only three
        // are passed. Sizes are byte counts made readable by Formatter.formatFileSize. The result
        // goes through Html.fromHtml, so the string resources may carry markup.
        if (saveSize != 0){
            activity.messageView.setText(Html.fromHtml(String.format(activity.getString(R.string.message_storageNotEnoughDialog_withSaveSize),
                    appName != null ? "【" + appName + "】" : "", Formatter.formatFileSize(activity, packageSize),
                    Formatter.formatFileSize(activity, saveSize), Formatter.formatFileSize(activity, remainingSize))));
        }else{
            activity.messageView.setText(Html.fromHtml(String.format(activity.getString(R.string.message_storageNotEnoughDialog_noSaveSize),
                    appName != null ? "【" + appName + "】" : "",Formatter.formatFileSize(activity, packageSize),
                    Formatter.formatFileSize(activity, remainingSize))));
        }
        activity.confirmButton.setText(R.string.button_storageNotEnoughDialog_clean);
        activity.confirmButton.setVisibility(View.VISIBLE);
        activity.confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatFactory.createEventBuilder("StorageNotEnoughDialog").param("event","clickConfirmButton").send(activity);
                activity.startActivity(new Intent(activity, PackageClearActivity.class));
                activity.finish();
            }
        });

        activity.cancelButton.setText(R.string.button_dialog_canecl);
        activity.cancelButton.setVisibility(View.VISIBLE);
        activity.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatFactory.createEventBuilder("StorageNotEnoughDialog").param("event","clickCancelButton").send(activity);
                activity.finish();
            }
        });
    }
}
