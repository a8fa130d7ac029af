/*
 * Reminds the user to turn on automatic installation, with a confirm button that opens the
 * auto-install settings and a cancel button that closes and can record a do-not-remind preference.
 * The stash string arrives through writeExtras and readExtras; the confirm click stores it on
 * InstallManager's bindManager before opening settings and sets backFromService. That flag is
 * saved into the bundle by onExtrasBound and read back in initViews, and onShow uses it to signal
 * installCallbacks and finish the activity on any later show.
 */
package com.syrimex.market.download.install.dialog;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.syrimex.market.PrefsHelper;
import com.syrimex.market.R;
import com.syrimex.market.dialog.ActivityDialog;
import com.syrimex.market.download.install.AppInstallUtils;
import com.syrimex.market.download.install.InstallManager;
import com.syrimex.market.log.StatFactory;

/**
 * 提醒用户开启自动安装的对话框
 */
public final class OpenAutoInstallDialog extends ActivityDialog {

    /**
     * 暂存的安装信息
     */
    public String installStashInfo;

    /**
     * 用户是否点击过"去开启"按钮
     */
    boolean backFromService = false;

    @Override
    public final boolean writeExtras(Bundle outState) {
        if (installStashInfo == null) {
            Log.e("AppInstaller", "OpenAutoInstallDialog - onCreateExtras - param installStashInfo is null");
            return false;
        }
        outState.putString("PARAM_REQUIRED_STRING_INSTALL_STASH_INFO", installStashInfo);
        return true;
    }

    @Override
    public final void readExtras(Bundle param) {
        installStashInfo = param.getString("PARAM_REQUIRED_STRING_INSTALL_STASH_INFO");
    }

    @Override
    public final void initViews(Bundle savedInstanceState) {
        // Restores the flag after recreation, so a dialog rebuilt after the trip to settings still
        // closes itself in onShow.
        if (savedInstanceState != null) {
            backFromService = savedInstanceState.getBoolean("isBackfromService");
        }

        StatFactory.createEventBuilder("avoid_root_auto_install").param("remind_open_dialog", "show").send(activity);
        activity.titleView.setText(R.string.title_openAutoInstallDialog);
        activity.messageView.setText(R.string.message_openAutoInstallDialog);
        activity.checkBox.setVisibility(View.VISIBLE);
        activity.checkBox.setText(R.string.button_dialog_noRemaind);
        activity.confirmButton.setVisibility(View.VISIBLE);
        activity.confirmButton.setText(R.string.button_dialog_toOpen);
        // The confirm statistic label combines two facts, whether the checkbox is ticked and
        // whether AppInstallUtils.hasSuBinary() finds su, giving four possible values; the cancel
        // button builds its label the same way.
        activity.confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // 用户点击去开启自动安装
                StatFactory.createEventBuilder("avoid_root_auto_install").param("remind_open_dialog",
                        activity.checkBox.isChecked() ? (AppInstallUtils.hasSuBinary() ?
                                "click_go_open_button_and_checked_no_linger_remind_rooted" :
                                "click_go_open_button_and_checked_no_linger_remind") :
                                (AppInstallUtils.hasSuBinary() ? "click_go_open_button_rooted" : "click_go_open_button"))
                        .send(activity);

                // The stash is handed to the bind manager rather than restored here; the dialog
                // stays open and only marks backFromService so onShow can close it later.
                InstallManager.getInstance().bindManager.installStashInfo = installStashInfo;
                AppInstallUtils.openAutoInstallSettings(activity);
                backFromService = true;
            }
        });
        activity.cancelButton.setText(R.string.button_dialog_nextDecide);
        activity.cancelButton.setVisibility(View.VISIBLE);
        activity.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // The no-longer-remind preference is written only when the box is ticked; leaving
                // it unticked never clears an earlier true.
                if (activity.checkBox.isChecked()) {
                    PrefsHelper.putBoolean(activity, null, "KEY_BOOLEAN_USER_CLICK_NO_LONGER_REMIND", true);
                }
                StatFactory.createEventBuilder("avoid_root_auto_install").param("remind_open_dialog", activity.checkBox.isChecked() ? (AppInstallUtils.hasSuBinary() ? "click_ignore_this_button_and_checked_no_linger_remind_rooted" : "click_ignore_this_button_and_checked_no_linger_remind") : (AppInstallUtils.hasSuBinary() ? "click_ignore_this_button_rooted" : "click_ignore_this_button")).send(activity);
                // Here the activity finishes before signalling, the reverse of the order used in
                // onShow.
                activity.finish();
                InstallManager.getInstance().installCallbacks.signal();
            }
        });
    }

    @Override
    public final void onShow() {
        super.onShow();
        // 如果点过去开启按钮，返回时结束Activity
        if (backFromService) {
            InstallManager.getInstance().installCallbacks.signal();
            activity.finish();
        }
    }

    @Override
    public final void onExtrasBound(Bundle param) {
        // Adds the flag under the same key that initViews reads from savedInstanceState.
        super.onExtrasBound(param);
        // 保存是否点过去开启按钮
        param.putBoolean("isBackfromService", backFromService);
    }

}
