/*
 * Asks the user whether to open an app's detail page, with a confirm button that launches
 * AppDetailActivity for packageName and a cancel button that only closes. Title, message and
 * package name pass through extras: writeExtras requires all three and readExtras restores them.
 * Both buttons signal InstallManager's installCallbacks first, so the signal is sent whichever
 * choice is made.
 */
package com.syrimex.market.download.install.dialog;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.syrimex.market.R;
import com.syrimex.market.activity.AppDetailActivity;
import com.syrimex.market.dialog.ActivityDialog;
import com.syrimex.market.download.install.InstallManager;
import com.syrimex.market.log.StatFactory;

/**
 * 提示用户打开应用详情页的对话框
 */
public final class OpenAppDetailDialog extends ActivityDialog {

    /**
     * 对话框标题文字
     */
    public String title;

    /**
     * 对话框描述文字
     */
    public String message;

    /**
     * 要打开的包名
     */
    public String packageName;

    @Override
    public final boolean writeExtras(Bundle outState) {
        // All three fields must be non-null; the package name is what the confirm button later
        // passes to AppDetailActivity.createIntent.
        if (title == null) {
            Log.e("AppInstaller", "OpenAppDetailDialog - onCreateExtras - param title is null");
            return false;
        } else if (message == null) {
            Log.e("AppInstaller", "OpenAppDetailDialog - onCreateExtras - param message is null");
            return false;
        } else if (packageName == null) {
            Log.e("AppInstaller", "OpenAppDetailDialog - onCreateExtras - param packageName is null");
            return false;
        }
        outState.putString("PARAM_OPTIONAL_STRING_TITLE", title);
        outState.putString("PARAM_OPTIONAL_STRING_MESSAGE", message);
        outState.putString("PARAM_OPTIONAL_STRING_PACKAGE_NAME", packageName);
        return true;
    }

    @Override
    public final void readExtras(Bundle param) {
        // Reads back the keys written by writeExtras; absent keys leave the fields null.
        title = param.getString("PARAM_OPTIONAL_STRING_TITLE");
        message = param.getString("PARAM_OPTIONAL_STRING_MESSAGE");
        packageName = param.getString("PARAM_OPTIONAL_STRING_PACKAGE_NAME");
    }

    @Override
    public final void initViews(Bundle savedInstanceState) {
        StatFactory.createEventBuilder("OpenAppDetailDialog").param("event", "show").send(activity);
        activity.titleView.setText(title);
        activity.messageView.setText(message);

        activity.confirmButton.setText(R.string.buttion_dialog_toAppDetail);
        activity.confirmButton.setVisibility(View.VISIBLE);
        activity.confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // Order is signal, statistic, start the detail activity, then finish, so the
                // detail page is launched from this activity while it is still alive.
                InstallManager.getInstance().installCallbacks.signal();
                StatFactory.createEventBuilder("OpenAppDetailDialog").param("event", "clickConfirmButton").send(activity);
                activity.startActivity(AppDetailActivity.createIntent(activity, 0, packageName));
                activity.finish();
            }
        });

        activity.cancelButton.setText(activity.getString(R.string.button_dialog_canecl));
        activity.cancelButton.setVisibility(View.VISIBLE);
        activity.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // Cancel differs from confirm only in opening nothing; it still signals
                // installCallbacks, so either way of closing is reported.
                InstallManager.getInstance().installCallbacks.signal();
                StatFactory.createEventBuilder("OpenAppDetailDialog").param("event", "clickCancelButton").send(activity);
                activity.finish();
            }
        });
    }
}
