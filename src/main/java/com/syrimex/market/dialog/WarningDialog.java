/*
 * Warning dialog launched as an activity with a title, a message and an optional confirm label.
 * writeExtras refuses the launch unless title and message are set, and readExtras restores the
 * same three keys on the other side. initViews fills the host activity's views, showing only a
 * confirm button that finishes the activity.
 */
package com.syrimex.market.dialog;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.syrimex.market.R;

public final class WarningDialog extends ActivityDialog {

    public String title;

    public String message;

    public String confirmText;

    public WarningDialog() {
    }

    /**
     * confirmText may be null and is written as null; initViews supplies the default label later.
     */
    protected final boolean writeExtras(Bundle bundle) {
        if (this.title == null) {
            Log.e("AppInstaller", "WarningActivityDialog - onCreateExtras - param title is null");
            return false;
        }

        if (this.message == null) {
            Log.e("AppInstaller", "WarningActivityDialog - onCreateExtras - param message is null");
            return false;
        }

        bundle.putString("PARAM_OPTIONAL_STRING_TITLE", this.title);
        bundle.putString("PARAM_OPTIONAL_STRING_MESSAGE", this.message);
        bundle.putString("PARAM_OPTIONAL_CONFIRM_BUTTON_NAME", this.confirmText);

        return true;
    }

    protected final void readExtras(Bundle extras) {
        this.title = extras.getString("PARAM_OPTIONAL_STRING_TITLE");
        this.message = extras.getString("PARAM_OPTIONAL_STRING_MESSAGE");
        this.confirmText = extras.getString("PARAM_OPTIONAL_CONFIRM_BUTTON_NAME");
    }

    protected final void initViews(Bundle savedInstanceState) {
        // activity must already be assigned, since its title, message and button views are filled
        // directly.
        this.activity.titleView.setText(this.title);
        this.activity.messageView.setText(this.message);
        // A missing label falls back to the button_dialog_know string.
        if (this.confirmText == null) {
            this.confirmText = this.activity.getString(R.string.button_dialog_know);
        }
        this.activity.confirmButton.setText(this.confirmText);
        this.activity.confirmButton.setVisibility(View.VISIBLE);
        this.activity.confirmButton.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View v) {
                activity.finish();
            }
        });
        this.activity.cancelButton.setVisibility(View.GONE);
    }

    /**
     * The install thread that showed this notice waits until it goes away.
     */
    @Override
    protected void onDismiss() {
        // The signal goes through installCallbacks on the InstallManager singleton.
        com.syrimex.market.download.install.InstallManager.getInstance().installCallbacks.signal();
    }
}
