/*
 * Button listener for the auto install prompt that sends an "open" stat event and then has
 * AppInstallUtils open the accessibility settings.
 */
package com.syrimex.market.download.install.autoinstall;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.syrimex.market.dialog.MessageDialog;
import com.syrimex.market.download.install.AppInstallUtils;
import com.syrimex.market.log.StatFactory;

/**
 * "Open" on the auto install prompt: takes the user to the accessibility settings.
 */
public final class OpenAutoInstallListener implements MessageDialog.OnButtonClickListener {
    private final Context context;
    /**
     * The two are kept apart: context only sends the stat event, while the settings screen is
     * opened from activity.
     */
    private final Activity activity;

    public OpenAutoInstallListener(Context context, Activity activity) {
        this.context = context;
        this.activity = activity;
    }

    @Override
    public boolean onButtonClick(MessageDialog dialog, View button) {
        StatFactory.createEventBuilder("avoid_root_auto_install").put("abnormal_shutdown_remind_open_dialog", "open").send(context);
        AppInstallUtils.openAutoInstallSettings(activity);
        return false;
    }
}
