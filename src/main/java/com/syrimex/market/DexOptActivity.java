/*
 * Shows a placeholder screen while MultiDex.install runs on a worker thread, then records
 * completion in flag files and ends the process. onCreate reads two required file paths from the
 * launch intent, draws the layout and starts DexInstallThread. The thread posts code 200 on
 * success, or 400 with the exception, to a DexInstallHandler on the main looper. On 200 the
 * handler creates the dex-opt flag file and deletes the installing flag file; a second later
 * FinishRunnable finishes the activity and calls System.exit(0). Any failure is rethrown on the
 * main thread as a RuntimeException.
 */
package com.syrimex.market;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import java.io.File;
import java.lang.ref.WeakReference;

public class DexOptActivity extends Activity {
    private DexInstallHandler installHandler;

    private File dexOptFlagFile;
    private File installingFlagFile;

    private boolean hasWindowFocus;

    /**
     * Both paths are required, since onCreate throws when either extra is missing; building the
     * launch intent here supplies both.
     */
    public static Intent createIntent(Context context, File dexOptFlagFile, File installingFlagFile) {
        Intent intent = new Intent(context, DexOptActivity.class);
        intent.putExtra("PARAM_REQUIRED_STRING_DEX_OPT_FLAG_FILE_PATH", dexOptFlagFile.getPath());
        intent.putExtra("PARAM_REQUIRED_STRING_INSTALLING_FLAG_FILE_PATH", installingFlagFile.getPath());

        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        overridePendingTransition(R.anim.activity_no_animation, R.anim.activity_no_animation);

        // 获取Intent中参数
        String dexOptFlagFilePath = getIntent().getStringExtra("PARAM_REQUIRED_STRING_DEX_OPT_FLAG_FILE_PATH");
        String installingFlagFilePath = getIntent().getStringExtra("PARAM_REQUIRED_STRING_INSTALLING_FLAG_FILE_PATH");
        // A missing path throws before any install starts.
        if (dexOptFlagFilePath == null) {
            throw new RuntimeException("not found dexOptFlagFilePath from launch intent");
        }
        if (installingFlagFilePath == null) {
            throw new RuntimeException("not found installingFlagFilePath from launch intent");
        }

        // 初始化对象
        this.dexOptFlagFile = new File(dexOptFlagFilePath);
        this.installingFlagFile = new File(installingFlagFilePath);

        // 设置页面内容并绘制
        setContentView(R.layout.activity_dex_opt);
        final ImageView imageView = ((ImageView) findViewById(R.id.image_dexOptActivity));
        // The listener removes itself on the first pre-draw pass, so the log line appears once;
        // returning true lets that frame draw.
        imageView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                Log.i("Storefront", "InstallDex. DexInstallActivity. pre draw page");
                // 因为只需要绘制一次，所以需要取消监听
                imageView.getViewTreeObserver().removeOnPreDrawListener(this);
                return true;
            }
        });

        // 准备安装工作
        installHandler = new DexInstallHandler(getMainLooper(), this);

        // 启动安装任务
        DexInstallThread installThread = new DexInstallThread(this, installHandler);
        // The thread posts its result to installHandler, which is bound to the main looper, so
        // handleMessage runs on the UI thread.
        installThread.start();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // hasWindowFocus only ever goes from false to true, so only the first focus gain is
        // logged.
        if (hasFocus && !hasWindowFocus) {
            hasWindowFocus = true;
            Log.i("Storefront", "InstallDex. DexInstallActivity. window has focus");
        }
    }

    /**
     * Back does nothing, so the screen cannot be left while the install runs.
     */
    @Override
    public void onBackPressed() {
        // do nothing
    }

    /**
     * Runs MultiDex.install off the main thread. It reports through the handler: message 200 on
     * success, or message 400 with the exception as obj on any Exception.
     */
    static final class DexInstallThread extends Thread {
        private Context context;
        private Handler handler;

        private DexInstallThread(Context context, Handler handler) {
            this.context = context;
            this.handler = handler;
        }

        @Override
        public final void run() {
            try {
                Log.d("Storefront", "InstallDex. DexInstallActivity. start");

                long startTime = System.currentTimeMillis();
                // Uses the context given at construction; the elapsed time is logged in
                // milliseconds.
                android.support.multidex.MultiDex.install(context);
                long useTime = System.currentTimeMillis() - startTime;

                Log.w("Storefront", String.format("InstallDex. DexInstallActivity. end, time: %d ms", useTime));

                long sleepTime = 0L - useTime;
                if (sleepTime >= 1L) {
                    Thread.sleep(sleepTime);
                }

                handler.obtainMessage(200).sendToTarget();
            } catch (Exception exception) {
                exception.printStackTrace();
                Log.w("Storefront", "InstallDex. DexInstallActivity. failed. " + exception.getClass().getSimpleName() + ": " + exception.getMessage());
                handler.obtainMessage(400, exception).sendToTarget();
            }
        }
    }

    static final class DexInstallHandler extends Handler {
        /**
         * A weak reference, so a queued message does not keep a finished activity alive; once it
         * is collected, the message is dropped.
         */
        private WeakReference<DexOptActivity> activityRef;

        private DexInstallHandler(Looper looper, DexOptActivity activity) {
            super(looper);
            activityRef = new WeakReference<DexOptActivity>(activity);
        }

        @Override
        public final void handleMessage(Message msg) {
            super.handleMessage(msg);

            final DexOptActivity activity = activityRef.get();
            if (activity != null) {
                // 200 means the install succeeded. Any other code, including 400, is treated as
                // failure, and msg.obj must then hold the Exception.
                if (msg.what == 200) {
                    // The flag files change only after success: the dex-opt flag is created first,
                    // then the installing flag is deleted. Either step returning false throws on
                    // the main thread.
                    if (!DexInstallApplication.ensureFileExists(activity.dexOptFlagFile)) {
                        throw new RuntimeException("InstallDex failed, unable create dex opt flag file: " + activity.dexOptFlagFile.getPath());
                    }
                    if (!DexInstallApplication.deleteFile(activity.installingFlagFile)) {
                        throw new RuntimeException("InstallDex failed, unable delete installing flag file: " + activity.installingFlagFile.getPath());
                    }

                    // Finishing is delayed by 1000 ms on the same handler.
                    activity.installHandler.postDelayed(new FinishRunnable(activity), 1000L);
                } else {
                    // Throwing here crashes the process on the main thread, with the worker's
                    // exception as the cause.
                    throw new RuntimeException("InstallDex failed", (Exception) msg.obj);
                }
            }
        }
    }

    /**
     * Finishes the activity with no animation, then ends the whole process with System.exit(0).
     * Nothing runs if the activity has already been collected.
     */
    static final class FinishRunnable implements Runnable {
        private WeakReference<DexOptActivity> activityRef;

        private FinishRunnable(DexOptActivity activity) {
            this.activityRef = new WeakReference<DexOptActivity>(activity);
        }

        @Override
        public final void run() {
            DexOptActivity activity = activityRef.get();
            if (activity != null) {
                activity.finish();
                activity.overridePendingTransition(R.anim.activity_no_animation, R.anim.activity_no_animation);
                System.exit(0);
            }
        }
    }
}
