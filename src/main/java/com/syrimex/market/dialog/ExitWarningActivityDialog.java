/*
 * Asks for confirmation before exiting, but only while downloads are running; with none it
 * finishes at once. The message gives the running count, and a checkbox stores whether downloads
 * should continue in the background. Confirm, Cancel and Back set the activity result that the
 * caller reads, and the two buttons also submit a stat event.
 */
package com.syrimex.market.dialog;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.syrimex.market.DialogActivity;
import com.syrimex.market.PrefsHelper;
import com.syrimex.market.R;
import com.syrimex.market.download.DownloadQuery;
import com.syrimex.market.log.PageHistoryDisabled;
import com.syrimex.market.log.StatFactory;
import com.syrimex.market.skin.SkinManager;
import com.syrimex.market.skin.Skinnable;
import com.syrimex.market.util.ScreenUtils;

@PageHistoryDisabled
@Skinnable
public class ExitWarningActivityDialog extends DialogActivity implements android.view.View.OnClickListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_app_china);
        outsideTouchIgnored = false;

        ViewGroup contentLayout = (ViewGroup) findViewById(R.id.layout_dialog_content);
        //noinspection ConstantConditions
        LayoutInflater.from(getBaseContext()).inflate(R.layout.dialog_app_china_content_text, contentLayout);
        // Both content pieces go into the same container, the text first and then the checkbox
        // below it.
        LayoutInflater.from(getBaseContext()).inflate(R.layout.dialog_app_china_content_sub_checkbox, contentLayout);

        TextView titleText = (TextView) findViewById(R.id.text_dialog_title);
        TextView exitMessageText = (TextView) findViewById(R.id.text_dialogContent_message);
        final CheckBox keepingDownloadingOfBackgroundCheckBox = (CheckBox) findViewById(R.id.checkbox_dialogContent);
        TextView confirmButton = (TextView) findViewById(R.id.button_dialog_confirm);
        TextView cancelButton = (TextView) findViewById(R.id.button_dialog_cancel);

        titleText.setTextColor(SkinManager.getInstance(getBaseContext()).getPrimaryColor());
        cancelButton.setTextColor(SkinManager.getInstance(getBaseContext()).getPrimaryColor());
        confirmButton.setTextColor(SkinManager.getInstance(getBaseContext()).getPrimaryColor());
        titleText.setText(R.string.exit_dlg_title);
        exitMessageText.setText(R.string.message_dialogExit);
        // The checkbox is hidden unless running downloads are found below.
        keepingDownloadingOfBackgroundCheckBox.setVisibility(View.GONE);

        // With a count of zero the dialog finishes before it is shown, with no result set, so the
        // caller receives the default RESULT_CANCELED.
        int totalRunningTaskCount = DownloadQuery.countRunningNoAutoWifi(this);
        if (totalRunningTaskCount != 0) {
            // Example: 3 running tasks read "3 downloads are still running. Exit anyway?".
            exitMessageText.setText(getResources().getQuantityString(R.plurals.exit_dlg_msg2_new, totalRunningTaskCount, totalRunningTaskCount));

            keepingDownloadingOfBackgroundCheckBox.setVisibility(View.VISIBLE);
            keepingDownloadingOfBackgroundCheckBox.setText(R.string.keeping_downloading_in_background_new);
            // The stored choice defaults to true; the listener is attached after this call so
            // setting the initial state does not write it back.
            keepingDownloadingOfBackgroundCheckBox.setChecked(PrefsHelper.getBoolean2(this, null, "checkbox_download_in_background", true));
            keepingDownloadingOfBackgroundCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Each toggle is saved at once, even if the user then cancels.
                    PrefsHelper.putBoolean(ExitWarningActivityDialog.this, null, "checkbox_download_in_background", isChecked);
                }
            });

            confirmButton.setText(R.string.ok);
            confirmButton.setOnClickListener(this);
            cancelButton.setText(R.string.cancel);
            cancelButton.setOnClickListener(this);
        } else {
            finish();
        }
    }

    @Override
    public final int getWindowWidth() {
        // Example: a 1080 px wide screen gives a 972 px wide window.
        return (int) (ScreenUtils.getScreenWidth(this) * 0.9f);
    }

    @Override
    public final int getWindowHeight() {
        // Example: a 1920 px tall screen gives a window 1344 px high.
        return (int) (ScreenUtils.getScreenHeight(this) * 0.7f);
    }

    @Override
    public final int getWindowAnimation() {
        return R.style.DialogWindowAnimation;
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.button_dialog_confirm) {
            setResult(RESULT_OK);
            StatFactory.createFilterEvent("exit").withValue("Confirm").submit(getBaseContext());
        } else if (viewId == R.id.button_dialog_cancel) {
            setResult(RESULT_CANCELED);
            StatFactory.createFilterEvent("exit").withValue("Cancel").submit(getBaseContext());
        }
        // Finishes after either button once the result and stat event are set.
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back reports the same result as Cancel but sends no stat event.
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    @Override
    public final int getGravity() {
        return Gravity.CENTER;
    }
}
