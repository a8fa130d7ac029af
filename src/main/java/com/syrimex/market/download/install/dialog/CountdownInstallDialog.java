/*
 * Shows a title and a three-second countdown with no buttons, then hands installStashInfo to
 * InstallStateSerializer.restoreInstallTask. The stash string travels through writeExtras and
 * readExtras under one bundle key. initViews drives the countdown with a main-looper Handler that
 * reposts one Runnable each second, keeping the remaining count in the message view's tag.
 */
package com.syrimex.market.download.install.dialog;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import com.syrimex.market.R;
import com.syrimex.market.dialog.ActivityDialog;
import com.syrimex.market.download.install.InstallStateSerializer;
import com.syrimex.market.log.StatFactory;
import com.syrimex.market.util.ToastUtils;

/**
 * 倒计时结束后恢复暂存的安装任务的对话框。
 */
public final class CountdownInstallDialog extends ActivityDialog {

    /**
     * 暂存的安装信息
     */
    public String installStashInfo;

    @Override
    public final boolean writeExtras(Bundle outState) {
        // A null stash is rejected with false; readExtras below reads the same key back, so the
        // two key strings must stay in step.
        if (installStashInfo == null) {
            Log.e("AppInstaller", "CountdownInstallAppDialog - onCreateExtras - param installStashInfo is null");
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
        StatFactory.createEventBuilder("CountdownInstallAppDialog").param("event", "show").send(activity);
        activity.titleView.setText(R.string.title_dialogInstall_autoInstall);
        activity.messageView.setText("");
        activity.confirmButton.setVisibility(View.GONE);
        activity.cancelButton.setVisibility(View.GONE);
        // The tag is the countdown state: starting from 3 the Runnable shows 3, 2 and 1 a second
        // apart, and on the fourth run (tag 0) restores the task, about three seconds after the
        // dialog appears.
        activity.messageView.setTag(3);
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public final void run() {
                // Ends the chain once the activity is closing, so no restore is attempted after
                // the dialog has gone.
                if (activity.isFinishing()) return;
                int times = (Integer) activity.messageView.getTag();
                if (times > 0) {
                    activity.messageView.setText(activity.getString(R.string.message_dialogInstall_autoInstall, times));
                    activity.messageView.setTag(times - 1);
                    handler.postDelayed(this, 1000);
                } else {
                    boolean restored = InstallStateSerializer.restoreInstallTask(activity, installStashInfo);
                    // 恢复成功则直接关闭自己
                    if (restored) {
                        activity.finish();
                        return;
                    }
                    // On a failed restore the metric, log and toast are emitted but nothing is
                    // reposted, so the countdown stops here.
                    StatFactory.createMetricEvent().setParams(null, 0, "3210", 101, null)
                            .submit(activity);
                    Log.e("AppInstaller", "CountdownInstallAppDialog - restore install stash failed" +
                            " installStash is " + installStashInfo);
                    ToastUtils.show(activity, activity.getString(R.string.toast_dialogInstall_installFaildToFeedback));
                }
            }
        });
    }
}
