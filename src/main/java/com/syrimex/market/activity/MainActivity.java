/*
 * Runs the app's home screen. It places MainFragment in the root frame, registers broadcast
 * receivers, a download state listener and a content observer through a MainReceivers holder, and
 * handles incoming and configured jump URIs. Deferred setup is posted as InitTask to run after
 * initData returns; it sets the static initialized flag, which cleanupOnExit clears on the way
 * out. onDestroy releases the registrations made in initData. Leaving goes through onBackPressed,
 * which asks for confirmation while downloads run and otherwise needs two presses within
 * DoubleExitConfig's interval.
 */
package com.syrimex.market.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.FrameLayout;

import butterknife.BindView;

import com.syrimex.market.AppInitializer;
import com.syrimex.market.BaseActivity;
import com.syrimex.market.ButterKnifeBaseActivity;
import com.syrimex.market.LayoutId;
import com.syrimex.market.PrefsHelper;
import com.syrimex.market.R;
import com.syrimex.market.dialog.ExitWarningActivityDialog;
import com.syrimex.market.dialog.MessageDialog;
import com.syrimex.market.dialog.SelfUpdateActivityDialog;
import com.syrimex.market.download.DownloadManager2;
import com.syrimex.market.download.DownloadQuery;
import com.syrimex.market.download.LocalAppObservers;
import com.syrimex.market.download.install.obb.ObbDirMountManager;
import com.syrimex.market.download.install.autoinstall.AutoInstallChecker;
import com.syrimex.market.download.install.autoinstall.CloseAutoInstallListener;
import com.syrimex.market.download.install.autoinstall.OpenAutoInstallListener;
import com.syrimex.market.feature.InstalledTaskLoader;
import com.syrimex.market.feature.account.AccountManager;
import com.syrimex.market.feature.account.TicketVerifier;
import com.syrimex.market.feature.diagnostics.DoubleExitConfig;
import com.syrimex.market.feature.commentconfig.CommentConfigManager;
import com.syrimex.market.feature.nightmode.NightModeUtil;
import com.syrimex.market.fragment.MainFragment;
import com.syrimex.market.jump.JumpProcessReceiver;
import com.syrimex.market.log.PageHistory;
import com.syrimex.market.log.PageHistoryDisabled;
import com.syrimex.market.log.StatFactory;
import com.syrimex.market.mainui.DeepLinkHandler;
import com.syrimex.market.mainui.DownloadStateRegistry;
import com.syrimex.market.mainui.MainReceivers;
import com.syrimex.market.mainui.MainDownloadListener;
import com.syrimex.market.mainui.NetworkReceiver;
import com.syrimex.market.mainui.ReportErrorReceiver;
import com.syrimex.market.mainui.SelfUpdateReceiver;
import com.syrimex.market.mainui.DataChangeObserver;
import com.syrimex.market.net.ApiUrls;
import com.syrimex.market.service.CheckUpgradeService;
import com.syrimex.market.skin.SkinConfig;
import com.syrimex.market.skin.SkinType;
import com.syrimex.market.util.IntentUtils;
import com.syrimex.market.util.Logger;
import com.syrimex.market.util.NetworkUtils;
import com.syrimex.market.util.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;

@SuppressLint("RtlHardcoded")
@SkinConfig(type = SkinType.TRANSPARENT)
@LayoutId(layoutId = R.layout.activity_main)
@PageHistoryDisabled
public class MainActivity extends ButterKnifeBaseActivity {

    /**
     * True from when InitTask runs until cleanupOnExit. It is static, so it outlives a single
     * instance, and it reads false before any InitTask has run.
     */
    private static boolean initialized;
    @BindView(R.id.drawer_mainActivity)
    FrameLayout drawerLayout;
    /**
     * Only carried through saved state: restored in checkArguments and written back in
     * onSaveInstanceState.
     */
    private String lastFragmentTag;
    private DeepLinkHandler jumpHandler;
    private MainReceivers receiverManager;
    /**
     * Holds the double-press interval, the last press time and the hint text used by
     * onBackPressed.
     */
    private DoubleExitConfig backPressTimer;
    /**
     * Posts a ticket check on resume while the user is logged in.
     */
    private TicketVerifier resumeChecker;

    public static boolean isInitialized() {
        return initialized;
    }

    /**
     * The exit extra makes a fresh launch fail checkArguments and makes an existing instance
     * finish in onNewIntent.
     */
    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("PARAM_OPTIONAL_BOOLEAN_EXIT_APP", true);
        return intent;
    }

    @Override
    public final boolean checkArguments(Intent intent, Bundle savedInstanceState) {
        if (intent.getBooleanExtra("PARAM_OPTIONAL_BOOLEAN_EXIT_APP", false)) {
            return false;
        }
        // A recreated activity gets back the fragment tag it saved.
        if (savedInstanceState != null) {
            this.lastFragmentTag = savedInstanceState.getString("SAVE_STRING_LAST_SHOW_FRAGMENT_TAG");
        }

        return true;
    }
    @Override
    public final void initData(Bundle savedInstanceState) {
        // The home screen is MainFragment inside the root frame; a restored activity keeps its own.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.drawer_mainActivity, new MainFragment()).commit();
        }

        // These helpers hold this activity. receiverManager must exist before the registrations
        // below and before onDestroy reads it.
        this.resumeChecker = new TicketVerifier(this);
        this.receiverManager = new MainReceivers(this);
        this.jumpHandler = new DeepLinkHandler(this);
        this.backPressTimer = new DoubleExitConfig(this.getBaseContext());

        // 注册各类广播接收器和观察者
        MainReceivers receivers = this.receiverManager;
        // Each receiver is stored on the holder so onDestroy can unregister it; the network
        // receiver also listens for two app-defined actions.
        receivers.networkChangeReceiver = new NetworkReceiver(receivers);
        IntentFilter networkFilter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
        networkFilter.addAction("com.syrimex.market.newcomments_postS2");
        networkFilter.addAction("com.syrimex.market.navigation_page_move");
        receivers.activity.registerReceiver(receivers.networkChangeReceiver, networkFilter);
        receivers.reportErrorReceiver = new ReportErrorReceiver(receivers);
        IntentFilter reportFilter = new IntentFilter("android.intent.action.PACKAGE_ADDED");
        reportFilter.addAction("android.intent.action.PACKAGE_REMOVED");
        reportFilter.addAction("report_increment_update_error");
        receivers.activity.registerReceiver(receivers.reportErrorReceiver, reportFilter);
        receivers.selfUpdateReceiver = new SelfUpdateReceiver(receivers);
        IntentFilter selfUpdateFilter = new IntentFilter();
        selfUpdateFilter.addAction("android.intent.action.DOWNLOAD_COMPLETE");
        selfUpdateFilter.addAction(SelfUpdateActivityDialog.downloadUpgradeAction);
        receivers.activity.registerReceiver(receivers.selfUpdateReceiver, selfUpdateFilter);
        // MainDownloadListener becomes the activity's eventHandler only if none is set yet, but it
        // is always registered with DownloadStateRegistry under the class name.
        MainActivity activity = receivers.activity;
        MainDownloadListener eventHandler = new MainDownloadListener(receivers);
        if (activity.eventHandler == null) {
            activity.eventHandler = eventHandler;
        }
        DownloadStateRegistry.getInstance().addListener(activity.getClass().getName(), eventHandler);
        DownloadStateRegistry.getInstance().start(activity);
        // The observer is created only once per holder and then registered through
        // LocalAppObservers.
        if (receivers.userDataObserver == null) {
            receivers.userDataObserver = new DataChangeObserver(receivers, new Handler(Looper.getMainLooper()));
        }
        LocalAppObservers.registerSafely(receivers.activity, receivers.userDataObserver);

        Intent intent = this.getIntent();
        // The launching intent is handled before any configured start jump.
        this.jumpHandler.handleIntent(intent);
        boolean isJumping;
        startJump:
        {
            // Configured start jumps run only on a fresh start, not after recreation.
            if (savedInstanceState == null) {
                CommentConfigManager config = CommentConfigManager.getInstance(this.jumpHandler.appContext);
                String startJumpUri = config.getValue("StartJumpUri");
                if (startJumpUri != null) {
                    Intent jumpIntent = new Intent("android.intent.action.VIEW");
                    jumpIntent.setData(Uri.parse(startJumpUri));
                    // A successful StartJumpUri launch ends the block and skips the once-only URI.
                    // A failed one is logged and reported, and the once-only URI is still tried.
                    if (IntentUtils.safeStartActivity(this.jumpHandler.mainActivity, jumpIntent)) {
                        isJumping = true;
                        break startJump;
                    }
                    Log.w("StoreHub", "startJumpUri start failed: ".concat(String.valueOf(startJumpUri)));
                    MobclickAgent.reportError(this.jumpHandler.appContext, "startJumpUri start failed: ".concat(String.valueOf(startJumpUri)));
                }
                // 只跳转一次的地址，已跳转过的不再执行
                String onceUri = config.getValue("StartJumpUriOnlyOnce");
                if (!TextUtils.isEmpty(onceUri)) {
                    // When the cached value equals the configured one, the URI was already used
                    // and is dropped. Otherwise it is cached before the launch, so it counts as
                    // used even if the launch fails.
                    String cachedUri = PrefsHelper.getString2(config.appContext, null, "KEY_START_JUMP_URI_ONLY_ONCE_CACHE", null);
                    if (cachedUri != null && cachedUri.equals(onceUri)) {
                        if (AppInitializer.debugFlag) {
                            Log.d("StoreHub", "startJumpUriOnlyOnce no longer perform");
                        }
                        onceUri = null;
                    } else {
                        PrefsHelper.putString(config.appContext, null, "KEY_START_JUMP_URI_ONLY_ONCE_CACHE", onceUri);
                    }
                }
                if (TextUtils.isEmpty(onceUri)) {
                    isJumping = false;
                } else {
                    Intent jumpIntent = new Intent("android.intent.action.VIEW");
                    jumpIntent.setData(Uri.parse(onceUri));
                    if (!IntentUtils.safeStartActivity(this.jumpHandler.mainActivity, jumpIntent)) {
                        Log.w("StoreHub", "startJumpUriOnlyOnce start failed: ".concat(String.valueOf(onceUri)));
                        MobclickAgent.reportError(this.jumpHandler.appContext, "startJumpUriOnlyOnce start failed: ".concat(String.valueOf(onceUri)));
                        isJumping = false;
                    } else {
                        isJumping = true;
                    }
                }
            } else {
                isJumping = false;
            }
        }
        boolean pendingJumpDone;
        // The pending jump is cleared before jumping, so it is carried out once.
        if (JumpProcessReceiver.pendingJump != null) {
            JumpProcessReceiver.PendingJump pendingJump = JumpProcessReceiver.pendingJump;
            JumpProcessReceiver.pendingJump = null;
            JumpProcessReceiver.jumpTo(this.jumpHandler.mainActivity, pendingJump.uri, pendingJump.jumpType);
            pendingJumpDone = true;
        } else {
            pendingJumpDone = false;
        }
        // The bitwise OR evaluates both sides, so openDownloadHistoryIfRequested always runs even
        // when a jump already happened.
        isJumping = pendingJumpDone | isJumping;
        isJumping = jumpHandler.openDownloadHistoryIfRequested(intent, savedInstanceState) | isJumping;
        // After any jump, the next page history entry is skipped.
        if (isJumping) {
            PageHistory.getInstance().skipNext = true;
        }

        // Posting to the main looper defers InitTask until the current work, including the rest of
        // this method, has finished.
        new Handler(Looper.getMainLooper()).post(new InitTask(this));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Nothing is posted while logged out or once the activity reference is gone. After
        // verifying is set, later resumes post nothing more.
        TicketVerifier verifier = this.resumeChecker;
        MainActivity activity = verifier.activityRef.get();
        if (activity != null && AccountManager.isLoggedIn(activity) && !verifier.verifying) {
            verifier.handler.post(verifier.verifyTask);
            verifier.verifying = true;
        }
    }

    @Override
    public void onDestroy() {
        MainReceivers receivers = this.receiverManager;
        // Each unregister sits in its own try, so one failure does not stop the rest. Each field
        // is nulled, so a second pass skips it.
        try {
            if (receivers.reportErrorReceiver != null) {
                receivers.activity.unregisterReceiver(receivers.reportErrorReceiver);
                receivers.reportErrorReceiver = null;
            }
        } catch (Exception e) {
        }
        try {
            if (receivers.networkChangeReceiver != null) {
                receivers.activity.unregisterReceiver(receivers.networkChangeReceiver);
                receivers.networkChangeReceiver = null;
            }
        } catch (Exception e) {
        }
        try {
            if (receivers.selfUpdateReceiver != null) {
                receivers.activity.unregisterReceiver(receivers.selfUpdateReceiver);
                receivers.selfUpdateReceiver = null;
            }
        } catch (Exception e) {
        }
        try {
            if (receivers.contentObserver != null) {
                receivers.activity.getContentResolver().unregisterContentObserver(receivers.contentObserver);
                receivers.contentObserver = null;
            }
        } catch (Exception e) {
        }
        try {
            LocalAppObservers.unregisterSafely(receivers.activity, receivers.userDataObserver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The base class is destroyed only after the receivers are released.
        super.onDestroy();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        this.jumpHandler.handleIntent(intent);
        // A new intent is handled like the launching one, but without the configured start jumps
        // and as if there were no saved state.
        boolean isJumping = jumpHandler.openDownloadHistoryIfRequested(intent, null);
        if (isJumping) {
            PageHistory.getInstance().skipNext = true;
        }
        // The exit intent from createIntent closes this instance.
        if (intent.getBooleanExtra("PARAM_OPTIONAL_BOOLEAN_EXIT_APP", false)) {
            finish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 206 is the exit warning started in onBackPressed. Confirming it exits at once with no
        // double-press check, calling the base onBackPressed because this class's override would
        // ask again.
        if (requestCode == 206) {
            if (resultCode == RESULT_OK) {
                cleanupOnExit();
                super.onBackPressed();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // While any downloads counted by countRunningNoAutoWifi are running, the user must confirm
        // leaving through the warning dialog.
        if (DownloadQuery.countRunningNoAutoWifi(this) != 0) {
            this.startActivityForResult(new Intent(this, ExitWarningActivityDialog.class), 206);
            return;
        }
        // 在间隔时间内连续按两次返回键才退出
        DoubleExitConfig exitConfig = this.backPressTimer;
        long currentTimeMillis = System.currentTimeMillis();
        // lastBackTime is updated on every press. With a 2000 ms interval, presses at 0 ms and
        // 1500 ms exit, while presses at 0 ms and 2500 ms only show the hint again.
        boolean flag = currentTimeMillis - exitConfig.lastBackTime <= exitConfig.exitIntervalMs;
        exitConfig.lastBackTime = currentTimeMillis;
        // The first press, or a press after the interval, only shows the hint.
        if (!flag) {
            ToastUtils.showToast(exitConfig.context, exitConfig.exitHint);
        }
        if (flag) {
            cleanupOnExit();
            // In night mode the process is ended with System.exit after cleanup, instead of
            // finishing normally.
            if (NightModeUtil.isNightMode(getBaseContext())) {
                System.exit(0);
                return;
            }
            super.onBackPressed();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("SAVE_STRING_LAST_SHOW_FRAGMENT_TAG", lastFragmentTag);
    }

    /**
     * Clears initialized, records the install time, resumes downloads in the background, clears
     * page history, and stops background work and night mode. Both exit paths run it before
     * leaving.
     */
    private void cleanupOnExit() {
        initialized = false;
        InstalledTaskLoader.recordInstallTime(this.getBaseContext());
        DownloadManager2.resumeDownloadsInBackground(getBaseContext());
        PageHistory.clear();
        AppInitializer.stopBackgroundWork(this.getBaseContext());
        NightModeUtil.release(getBaseContext());
    }

    /**
     * 初始化任务，在主页面展现后通过主线程Handler执行
     */
    static final class InitTask implements Runnable {
        /**
         * Held weakly so the queued task does not keep a destroyed activity alive. If the activity
         * is gone, the task does nothing and initialized stays false.
         */
        private WeakReference<MainActivity> activityRef;

        private InitTask(MainActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public final void run() {
            MainActivity activity = this.activityRef.get();
            if (activity != null) {
                initialized = true;
                // Stores the current time under installTimeTemp each time the home screen
                // initializes.
                PrefsHelper.putLong(activity.getBaseContext(), null, "installTimeTemp", System.currentTimeMillis());

                // 建议用户自动安装功能
                // 当自动安装功能开启，但后台服务没有启动，自动安装功能不可用的时候，弹出窗口建议用户开启
                Context context = activity.getBaseContext();
                // The prompt is limited to API 16 and later.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    boolean servicesRunning = PrefsHelper.getBoolean2(context, null, "KEY_AUTO_INSTALL_SERVICES_RUNNING", false);
                    // 当自动安装没有服务正常运行时，提示用户开启自动安装
                    if (servicesRunning && !AutoInstallChecker.isAvailable(context)) {
                        // The prompt is shown at most three times. Stored counts 0, 1 and 2 show
                        // it and raise the count, so a count of 2 writes 3 and shows it; from 3
                        // on, only a warning is logged.
                        int alertCount = PrefsHelper.getInt2(context, null, "KEY_INT_ABNORMAL_SHUTDOWN_ALERT_COUNT", 0);
                        if (alertCount < 3) {
                            PrefsHelper.putInt(context, null, "KEY_INT_ABNORMAL_SHUTDOWN_ALERT_COUNT", alertCount + 1);

                            StatFactory.createEventBuilder("avoid_root_auto_install").put("status", "abnormal_shutdown").put("abnormal_shutdown_remind_open_dialog", "show").send(context);

                            MessageDialog.Builder builder = new MessageDialog.Builder(activity);
                            builder.setTitle2(R.string.title_main_dialog_autoInstall);
                            builder.setMessage(R.string.message_main_dialog_autoInstall);
                            builder.setCancelButton(R.string.button_main_dialog_close, new CloseAutoInstallListener(context));
                            builder.setConfirmButton(R.string.button_main_dialog_open, new OpenAutoInstallListener(context, activity));
                            // Not cancelable, so the dialog closes only through one of its two
                            // buttons.
                            builder.cancelable = false;
                            builder.show();
                        } else {
                            Logger.warn("MainActivity", "自动安装功能被异常关闭，但是提示次数已超过3次，故不再提醒");
                        }
                    }
                }

                ObbDirMountManager.mountOnStart(activity.getBaseContext());
                DownloadManager2.startDownloadService(activity.getBaseContext());
                AppInitializer.addShortcut(activity.getBaseContext());

                context = activity.getBaseContext();
                // Shows a toast when ApiUrls.isRestrictedNetwork reports this network setting for
                // the context.
                if (ApiUrls.isRestrictedNetwork(context)) {
                    String textTip = "已连接 \"测试\" 服务器";
                    ToastUtils.showToast(context, textTip);
                }

                // The upgrade check starts only when a network is available.
                if (NetworkUtils.isNetworkAvailable(activity.getBaseContext())) {
                    CheckUpgradeService.startCheck(activity.getBaseContext(), false);
                }
            }
        }
    }
}
