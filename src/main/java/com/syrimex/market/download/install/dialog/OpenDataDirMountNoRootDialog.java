/*
 * Shows an install-failure dialog giving the package size, an optional saved size and the
 * remaining size, then lets the user open the search screen with the hint "ROOT" or cancel. The
 * sender fills the public fields and calls writeExtras to put them in a Bundle. The shown dialog
 * reads them back through readExtras under the same keys, and initViews then builds the text. Both
 * buttons signal the install manager's callbacks, log a stat event and finish the activity.
 */
package com.syrimex.market.download.install.dialog;

import android.os.Bundle;
import android.text.Html;
import android.text.format.Formatter;
import android.util.Log;
import android.view.View;

import com.syrimex.market.R;
import com.syrimex.market.activity.SearchActivity;
import com.syrimex.market.dialog.ActivityDialog;
import com.syrimex.market.download.install.InstallManager;
import com.syrimex.market.log.StatFactory;

/**
 * 处理未ROOT情况下安装,但是当前data/data目录无法设置enabled属性的dialog
 */
public final class OpenDataDirMountNoRootDialog extends ActivityDialog {
    public long packageSize;
    public long saveSize;
    public long remainingSize;
    public String appName;

    @Override
    public boolean writeExtras(Bundle bundle) {
        // A zero package size logs an error and returns false before any key is written; saveSize
        // and remainingSize may be zero and appName may be null.
        if (packageSize == 0) {
            Log.e("AppInstaller", "OpenDataDirMountNoRootDialog - onCreateExtras - param needSize is 0");
            return false;
        }
        bundle.putLong("PARAM_REQUIRED_LONG_DATA_PACKAGE_SIZE", packageSize);
        bundle.putLong("PARAM_REQUIRED_LONG_SAVE_SIZE", saveSize);
        bundle.putLong("PARAM_REQUIRED_LONG_REMAINING_SIZE", remainingSize);
        bundle.putString("PARAM_REQUIRED_STRING_SHOW_APP_NAME", appName);
        return true;
    }

    @Override
    public void readExtras(Bundle bundle) {
        // Bundle.getLong yields 0 and getString yields null for a missing key, so a missing save
        // size selects the shorter message and a missing name drops the bracketed name.
        packageSize = bundle.getLong("PARAM_REQUIRED_LONG_DATA_PACKAGE_SIZE");
        saveSize = bundle.getLong("PARAM_REQUIRED_LONG_SAVE_SIZE");
        remainingSize = bundle.getLong("PARAM_REQUIRED_LONG_REMAINING_SIZE");
        appName = bundle.getString("PARAM_REQUIRED_STRING_SHOW_APP_NAME");
    }

    @Override
    public void initViews(Bundle savedInstanceState) {

        StatFactory.createEventBuilder("OpenDataDirMountNoRootDialog").addParam("event", "show").send(activity);

        activity.titleView.setText(R.string.title_installFaild_xpkFaild);

        // A nonzero saveSize picks the four-argument format that also lists the saved size,
        // otherwise the three-argument one. A present appName is wrapped in 【】, so Foo shows as
        // 【Foo】. Sizes are byte counts turned into strings with units by Formatter.formatFileSize,
        // and Html.fromHtml turns markup in the resource into styled text.
        if (saveSize != 0) {
            activity.messageView.setText(Html.fromHtml(String.format(activity.getString(R.string.message_openDataDirMountNoRootDialog_withSaveSize),
                    (appName != null ? "【" + appName + "】" : ""),
                    Formatter.formatFileSize(activity, packageSize),
                    Formatter.formatFileSize(activity, saveSize),
                    Formatter.formatFileSize(activity, remainingSize))));
        } else {
            activity.messageView.setText(Html.fromHtml(String.format(activity.getString(R.string.message_openDataDirMountNoRootDialog_noSaveSize),
                    (appName != null ? "【" + appName + "】" : ""),
                    Formatter.formatFileSize(activity, packageSize),
                    Formatter.formatFileSize(activity, remainingSize))));
        }

        activity.confirmButton.setVisibility(View.VISIBLE);
        activity.confirmButton.setText(R.string.button_openDataDirMountNoRootDialog_searchRoot);
        activity.confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The manager is signalled before anything else on this path, just as on cancel,
                // so it hears back whichever button is pressed.
                InstallManager.getInstance().installCallbacks.signal();

                StatFactory.createEventBuilder("OpenDataDirMountNoRootDialog").addParam("event", "clickConfirmButton").send(activity);

                // Search is started from the activity's base context with the hint ROOT, and only
                // then does the dialog activity finish.
                SearchActivity.launchWithHint(activity.getBaseContext(), "ROOT");

                activity.finish();
            }
        });

        activity.cancelButton.setVisibility(View.VISIBLE);
        activity.cancelButton.setText(R.string.button_dialog_canecl);
        activity.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                InstallManager.getInstance().installCallbacks.signal();

                StatFactory.createEventBuilder("OpenDataDirMountNoRootDialog").addParam("event", "clickCancelButton").send(activity);

                activity.finish();
            }
        });
    }
}
