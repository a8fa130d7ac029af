package com.syrimex.market.download.install.autoinstall;

import android.content.Context;
import android.view.View;

import com.syrimex.market.PrefsHelper;
import com.syrimex.market.dialog.MessageDialog;
import com.syrimex.market.log.StatFactory;

/**
 * "Close" on the prompt shown when auto install was switched off unexpectedly: the app stops
 * counting on the service.
 */
public final class CloseAutoInstallListener implements MessageDialog.OnButtonClickListener {
    private final Context context;

    public CloseAutoInstallListener(Context context) {
        this.context = context;
    }

    @Override
    public boolean onButtonClick(MessageDialog dialog, View button) {
        PrefsHelper.putBoolean(context, null, "KEY_AUTO_INSTALL_SERVICES_RUNNING", false);
        StatFactory.createEventBuilder("avoid_root_auto_install").put("abnormal_shutdown_remind_open_dialog", "close").send(context);
        return false;
    }
}
