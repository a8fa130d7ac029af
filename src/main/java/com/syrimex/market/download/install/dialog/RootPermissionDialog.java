/*
 * Asks for root access while showing a 60-second countdown, then records the outcome in
 * preferences and finishes the activity with a result. initViews starts a RootCountdown over the
 * title, message and sub-message views and, at the same time, a RootRequester. Whichever reports
 * first reaches handleRootResult: the requester's answer is posted through the main-looper
 * Handler, and the countdown's expiry arrives as a failure. handleRootResult stops the countdown,
 * writes the preferences, shows a toast and sets RESULT_OK with a boolean extra before finishing;
 * onDismiss also stops the countdown. Both listener classes hold the dialog weakly, so a pending
 * callback does not keep it alive.
 */
package com.syrimex.market.download.install.dialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.syrimex.market.PrefsHelper;
import com.syrimex.market.R;
import com.syrimex.market.dialog.ActivityDialog;
import com.syrimex.market.download.install.root.RootCountdown;
import com.syrimex.market.download.install.root.RootRequester;
import com.syrimex.market.log.StatFactory;
import com.syrimex.market.util.ToastUtils;

import java.lang.ref.WeakReference;

/**
 * 请求root权限的对话框
 */
public final class RootPermissionDialog extends ActivityDialog {

    /**
     * Holds the RootCountdown, the object that both onDismiss and handleRootResult stop.
     */
    private RootCountdown rootRequester;

    @Override
    public final void initViews(Bundle savedInstanceState) {
        StatFactory.createEventBuilder("ObtainRootPermissionDialog").param("event", "show").send(activity);
        activity.subMessageView.setVisibility(View.VISIBLE);
        activity.confirmButton.setVisibility(View.GONE);
        activity.cancelButton.setVisibility(View.GONE);

        final Handler handler = new Handler(Looper.getMainLooper());
        rootRequester = new RootCountdown(handler, activity.titleView, activity.messageView, activity.subMessageView,
                new CountdownFinishHandler(this));
        rootRequester.title = activity.getString(R.string.title_requireRootDialog_require);
        rootRequester.message = activity.getString(R.string.message_requireRootDialog_require);
        rootRequester.tips = activity.getResources().getString(R.string.root_tips);
        // With 60 the countdown shows 61 values, from 60 down to 0, before onFinished reports
        // failure.
        rootRequester.countdownSeconds = 60;
        rootRequester.start();

        // The request runs alongside the countdown, so the dialog closes on whichever of the two
        // finishes first.
        RootRequester rooter = new RootRequester(new RootResultHandler(handler, this));
        rooter.requestRoot();
    }

    // 对话框关闭时停止倒计时
    @Override
    public final void onDismiss() {
        super.onDismiss();
        if (rootRequester != null) {
            rootRequester.stop();
        }
    }

    /**
     * 处理root请求结果或倒计时结束
     *
     * @param haveRoot 是否已经获得root权限
     */
    private void handleRootResult(boolean haveRoot) {
        // Stopping the countdown first keeps a later expiry from reporting failure once an answer
        // is in; the isFinishing check below makes any call after finish() do nothing.
        if (rootRequester != null) {
            rootRequester.stop();
        }
        // 如果Activity已经结束了，什么都不做
        if (activity.isFinishing()) {
            return;
        }

        if (haveRoot) {
            try {
                // 如果获得了Root权限，不再显示此对话框
                PrefsHelper.putInt(activity, null, "root_install_counter", 0);
                PrefsHelper.putLong(activity, null, "root_next_time", System.currentTimeMillis());
                PrefsHelper.putBoolean(activity, null, "show_root_dialog", false);
                PrefsHelper.putBoolean(activity, null, "install_hide_after_download_complete", true);
            } catch (Exception ignored) {
            }
        } else {
            // Failure moves the next attempt 864000000 ms (ten days) past now and turns off hidden
            // install after download.
            PrefsHelper.putLong(activity, null, "root_next_time", System.currentTimeMillis() + 864000000L);
            PrefsHelper.putBoolean(activity, null, "install_hide_after_download_complete", false);
            // 获得权限失败统计
            StatFactory.createEventBuilderWithParam("root_relations", "root_relations_type",
                    "root_authorize_fail").send(activity);
        }

        // 记录是否可获取到root权限
        PrefsHelper.putBoolean(activity, null, "is_rootable", haveRoot);
        ToastUtils.show(activity, haveRoot ? R.string.get_root_permission_success : R.string.get_root_permission_failed);
        // Callers read the outcome from the "success" boolean extra; the result code is RESULT_OK
        // in both cases.
        activity.setResult(Activity.RESULT_OK, new Intent().putExtra("success", haveRoot));
        activity.finish();
    }

    @Override
    public final boolean writeExtras(Bundle outState) {
        // The dialog needs no extras, so writing always succeeds.
        return true;
    }

    @Override
    public final void readExtras(Bundle param) {
    }

    /**
     * 请求root权限完成回调监听
     */
    static final class RootResultHandler implements RootRequester.RootCallback {
        private WeakReference<Handler> handlerRef;
        private WeakReference<RootPermissionDialog> dialogRef;

        public RootResultHandler(Handler handlerRef, RootPermissionDialog dialogRef) {
            this.handlerRef = new WeakReference<>(handlerRef);
            this.dialogRef = new WeakReference<>(dialogRef);
        }

        @Override
        public final void onResult(final boolean result) {
            final Handler handler = handlerRef.get();
            final RootPermissionDialog dialog = dialogRef.get();
            // If either the handler or the dialog has been collected, the result is dropped.
            if (handler != null && dialog != null) {
                // Posting moves the result onto the main-looper handler that also runs the
                // countdown, whatever thread the shell reports on.
                handler.post(new Runnable() {
                    @Override
                    public final void run() {
                        dialog.handleRootResult(result);
                    }
                });
            }
        }
    }

    /**
     * root权限申请倒计时结束处理器
     */
    static final class CountdownFinishHandler implements RootCountdown.CountdownListener {
        private WeakReference<RootPermissionDialog> dialogRef;

        public CountdownFinishHandler(RootPermissionDialog dialogRef) {
            this.dialogRef = new WeakReference<>(dialogRef);
        }

        @Override
        public final void onFinished() {
            RootPermissionDialog dialog = dialogRef.get();
            if (dialog != null) {
                // Expiry counts as a failed request; this already runs on the countdown's
                // main-looper handler, so no post is needed.
                dialog.handleRootResult(false);
            }
        }
    }
}
