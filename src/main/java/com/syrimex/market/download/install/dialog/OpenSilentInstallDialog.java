/*
 * Offers to turn on silent install by requesting root, and shows the result inside the same
 * dialog. Confirm hides both buttons, starts a 60-second RootCountdown in the title, message and
 * sub-message views, and fires a RootRequester whose result is posted to a main-looper Handler.
 * Whichever comes first, the root result or the end of the countdown, reaches onRootResult. It
 * stores preferences and starts a 3-second success or failure prompt, whose end signals the
 * install manager and finishes the activity. The callbacks hold the dialog weakly, and onDismiss
 * stops any countdown that was created.
 */
package com.syrimex.market.download.install.dialog;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import com.syrimex.market.PrefsHelper;
import com.syrimex.market.R;
import com.syrimex.market.dialog.ActivityDialog;
import com.syrimex.market.download.install.InstallManager;
import com.syrimex.market.download.install.root.RootCountdown;
import com.syrimex.market.download.install.root.RootRequester;
import com.syrimex.market.log.StatFactory;

import java.lang.ref.WeakReference;

/**
 * 静默安装没有打开
 */
public final class OpenSilentInstallDialog extends ActivityDialog {
    public String installStashInfo;

    @Override
    public boolean writeExtras(Bundle bundle) {
        // installStashInfo is the only extra; a null value logs and returns false before anything
        // is written.
        if (installStashInfo == null) {
            Log.e("AppInstaller", "OpenSilentInstallDialog - onCreateExtras - installStashInfo is null");
            return false;
        }
        bundle.putString("PARAM_REQUIRED_STRING_INSTALL_STASH_INFO", installStashInfo);
        return true;
    }

    @Override
    public void readExtras(Bundle bundle) {
        installStashInfo = bundle.getString("PARAM_REQUIRED_STRING_INSTALL_STASH_INFO");
    }

    @Override
    public void initViews(Bundle savedInstanceState) {

        StatFactory.createEventBuilder("OpenSilentInstallDialog").addParam("event", "show").send(activity);

        activity.titleView.setText(R.string.dlg_title_signature_uninstalled);
        activity.messageView.setText(activity.getResources().getString(R.string.root_warning));

        activity.confirmButton.setVisibility(View.VISIBLE);
        activity.confirmButton.setText(R.string.button_dialog_toOpen);
        activity.confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                StatFactory.createEventBuilder("OpenSilentInstallDialog").addParam("event", "clickConfirmButton").send(activity);

                StatFactory.createEventBuilderWithParam("root_relations", "root_relations_type", "root_open").send(activity);

                // Hiding both buttons stops a second confirm or a cancel while the request runs,
                // and the sub-message view is revealed for the countdown's tips text.
                activity.subMessageView.setVisibility(View.VISIBLE);

                activity.confirmButton.setVisibility(View.GONE);

                activity.cancelButton.setVisibility(View.GONE);

                // The handler is created only here, so a null handler elsewhere means confirm was
                // never clicked.
                handler = new Handler(Looper.getMainLooper());
                rootRequest = new RootCountdown(handler,
                        activity.titleView, activity.messageView, activity.subMessageView, new RootFailCallback(OpenSilentInstallDialog.this));
                rootRequest.title = activity.getString(R.string.title_requireRootDialog_require);
                rootRequest.message = activity.getString(R.string.message_requireRootDialog_require);
                rootRequest.tips = activity.getResources().getString(R.string.root_tips);
                // If no root result arrives within 60 seconds, RootFailCallback fires and reports
                // failure through onRootResult(false).
                rootRequest.countdownSeconds = 60;
                rootRequest.start();

                // 开始获取ROOT权限
                new RootRequester(new RootResultListener(handler, OpenSilentInstallDialog.this)).requestRoot();
            }
        });
        activity.cancelButton.setVisibility(View.VISIBLE);
        activity.cancelButton.setText(R.string.button_dialog_nextDecide);
        activity.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                StatFactory.createEventBuilder("OpenSilentInstallDialog").addParam("event", "clickCancelButton").send(activity);

                // Cancel signals right away, while the confirm path signals only later, from
                // FinishCallback when its prompt ends.
                InstallManager.getInstance().installCallbacks.signal();

                activity.finish();

                activity.finish();
            }
        });
    }

    /**
     * A main-looper handler shared by every countdown and by the posted root result.
     */
    private Handler handler;

    /**
     * Set when the success prompt starts; a non-null successPrompt or failPrompt marks the root
     * result as already handled.
     */
    private RootCountdown successPrompt;

    private RootCountdown failPrompt;

    /**
     * The 60-second countdown started by confirm, which leads to a failure result when it runs
     * out.
     */
    private RootCountdown rootRequest;

    @Override
    public void onDismiss() {
        super.onDismiss();
        // With a null handler no countdown was ever built; otherwise each of the three that exists
        // is stopped.
        if (handler != null) {
            if (rootRequest != null) {
                rootRequest.stop();
            }
            if (successPrompt != null) {
                successPrompt.stop();
            }
            if (failPrompt != null) {
                failPrompt.stop();
            }
        }
    }

    /**
     * 处理获取Root的结果, 显示成功或失败提示
     */
    private void onRootResult(boolean result) {
        // Only the first result is handled; a later one would start a second prompt.
        if (successPrompt != null || failPrompt != null) {
            return;
        }
        // The request countdown is stopped before a prompt reuses the same title, message and
        // sub-message views.
        if (handler != null && rootRequest != null) {
            rootRequest.stop();
        }
        // If the activity is already finishing, nothing is stored and no prompt starts, so no
        // FinishCallback signal comes from this path.
        if (!activity.isFinishing()) {
            if (result) {
                // Success resets root_install_counter to 0, sets root_next_time to now and turns
                // install_hide_after_download_complete on. Any exception from these writes is
                // swallowed so the prompt still starts.
                try {
                    PrefsHelper.putInt(activity, null, "root_install_counter", 0);
                    PrefsHelper.putLong(activity, null, "root_next_time", System.currentTimeMillis());// 再次可以安装的时间
                    PrefsHelper.putBoolean(activity, null, "install_hide_after_download_complete", true);
                } catch (Exception e) {/*ignored*/}

                successPrompt = new RootCountdown(handler, activity.titleView, activity.messageView, activity.subMessageView, new FinishCallback(this));
                successPrompt.title = activity.getString(R.string.title_openSilentInstallDilaog_rootSuccess);
                successPrompt.message = activity.getString(R.string.message_openSilentInstallDiloag_rootInstall);
                successPrompt.countdownSeconds = 3;
                successPrompt.start();
            } else {
                // 864000000 ms is 10 × 86,400,000 ms, so a failure pushes root_next_time ten days
                // ahead and turns install_hide_after_download_complete off.
                PrefsHelper.putLong(activity, null, "root_next_time", System.currentTimeMillis() + 864000000L);// 10天后再次可以请求Root的时间
                PrefsHelper.putBoolean(activity, null, "install_hide_after_download_complete", false);
                StatFactory.createEventBuilderWithParam("root_relations", "root_relations_type", "root_authorize_fail").send(activity);
                // Both prompts use FinishCallback, so about 3 seconds after either one starts the
                // install manager is signalled and the activity finishes.
                failPrompt = new RootCountdown(handler, activity.titleView, activity.messageView, activity.subMessageView, new FinishCallback(this));
                failPrompt.title = activity.getString(R.string.title_openSilentInstallDilaog_rootFailed);
                failPrompt.message = activity.getString(R.string.message_openSilentInstallDiloag_noRootInstall);
                failPrompt.countdownSeconds = 3;
                failPrompt.start();
            }
        }
    }

    /**
     * 在请求root前点击确定之后开始倒计时, 到时候发现没回调过来则进入此回调显示失败提示
     */
    static final class RootFailCallback implements RootCountdown.CountdownListener {
        /**
         * A weak reference means a pending countdown does not keep the dialog reachable; once the
         * dialog is collected, onFinished does nothing.
         */
        private WeakReference<OpenSilentInstallDialog> hostRef;

        public RootFailCallback(OpenSilentInstallDialog host) {
            hostRef = new WeakReference<OpenSilentInstallDialog>(host);
        }

        @Override
        public void onFinished() {
            OpenSilentInstallDialog host = hostRef.get();
            if (host != null) {
                host.onRootResult(false);
            }
        }
    }

    /**
     * Root结果回调
     */
    static final class RootResultListener implements RootRequester.RootCallback {

        /**
         * Both references are weak, so a late root result cannot keep the handler or the dialog
         * alive.
         */
        private WeakReference<Handler> handlerRef;
        private WeakReference<OpenSilentInstallDialog> hostRef;

        public RootResultListener(Handler handler, OpenSilentInstallDialog host) {
            this.handlerRef = new WeakReference<Handler>(handler);
            this.hostRef = new WeakReference<OpenSilentInstallDialog>(host);
        }

        @Override
        public void onResult(final boolean result) {
            final Handler handler = handlerRef.get();
            final OpenSilentInstallDialog host = hostRef.get();
            // Posting runs onRootResult on the main looper, where views may be changed; if either
            // referent has been collected, the result is dropped.
            if (handler != null && host != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        host.onRootResult(result);
                    }
                });
            }
        }
    }

    /**
     * 提示倒计时结束后, 自动关闭此Dialog
     */
    static final class FinishCallback implements RootCountdown.CountdownListener {
        /**
         * Held weakly like the other callbacks; while the dialog is reachable, onFinished signals
         * the install manager and finishes its activity.
         */
        private WeakReference<OpenSilentInstallDialog> hostRef;

        public FinishCallback(OpenSilentInstallDialog host) {
            this.hostRef = new WeakReference<OpenSilentInstallDialog>(host);
        }

        @Override
        public void onFinished() {
            OpenSilentInstallDialog host = hostRef.get();
            if (host != null) {
                InstallManager.getInstance().installCallbacks.signal();
                host.activity.finish();
            }
        }
    }
}
