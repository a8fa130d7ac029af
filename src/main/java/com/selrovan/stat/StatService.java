/*
 * Background service that receives stat log lines as intents, writes them to files on a worker
 * thread and triggers sending. A log intent goes to DataWriter's lazily created handler thread and
 * pushes back a one-minute send timer on the main looper. Four things call sendLog: a full log
 * file, the timer firing, an ACTION_SEND intent, or the app's last activity being destroyed.
 * onCreate builds the store, writer, sender and handler that the rest use, and onDestroy stops
 * both worker loopers.
 */
package com.selrovan.stat;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.text.TextUtils;

import java.lang.ref.WeakReference;

public class StatService extends Service implements AppLifecycleTracker.AppFinishListener {

    /**
     * Builds an intent that logs one line, carrying ACTION_LOG plus the text. Empty text is
     * ignored when the intent arrives.
     */
    public static Intent createLogIntent(Context context, String log) {
        Intent intent = new Intent(context, StatService.class);
        intent.putExtra(PARAM_REQUIRED_INT_ACTION, ACTION_LOG);
        intent.putExtra(PARAM_REQUIRED_STRING_DATA, log);
        return intent;
    }

    public static Intent newIntent(Context context) {
        return new Intent(context, StatService.class);
    }

    private static final String PARAM_REQUIRED_INT_ACTION = "PARAM_REQUIRED_INT_ACTION";
    private static final String PARAM_REQUIRED_STRING_DATA = "PARAM_REQUIRED_STRING_DATA";

    // 要执行的动作是记录日志
    private static final int ACTION_LOG = 8801;
    // 要执行的动作是立即发送
    private static final int ACTION_SEND = 8802;

    private DataWriter writer;
    private DataSender sender;
    private Handler handler;

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.debug("DataStat", "StatService. onCreate");

        // 监听 App 退出
        AppLifecycleTracker.addFinishListener(this);

        LogFileStore store = new LogFileStore(getBaseContext(), new ServiceWriteListener(this));
        writer = new DataWriter(store);
        sender = new DataSender(getBaseContext(), store);

        delayTask = new DelaySendTask(this);
        handler = new Handler(getMainLooper());
        scheduleDelayedSend();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, which Android passes when it restarts a sticky service, or a missing
        // action yields 0 and does nothing.
        int action = 0;
        if (intent != null) {
            action = intent.getIntExtra(PARAM_REQUIRED_INT_ACTION, 0);
        }

        if (action == ACTION_LOG) {
            String log = intent.getStringExtra(PARAM_REQUIRED_STRING_DATA);
            if (!TextUtils.isEmpty(log)) {
                // 写日志文件，写线程按需创建
                if (writer.writeHandler == null) {
                    synchronized (writer) {
                        if (writer.writeHandler == null) {
                            HandlerThread thread = new HandlerThread("DataWriterThread", 10);
                            thread.start();
                            writer.writeHandler = new DataWriter.WriteHandler(thread.getLooper(), writer.store);
                        }
                    }
                }
                // What 1101 means is decided by WriteHandler; the log text travels as the message
                // object.
                writer.writeHandler.obtainMessage(1101, log).sendToTarget();
                // 更新定时任务
                scheduleDelayedSend();
            }
        } else if (action == ACTION_SEND) {
            sendLog(null);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        Logger.warn("DataStat", "StatService. destroyed");

        AppLifecycleTracker.removeFinishListener(this);
        if (writer.writeHandler != null) {
            Logger.warn("DataStat", "DataWriter. quit");
            // quitSafely, available from API 18, lets messages that are already due run before
            // stopping. Older systems fall back to quit, which drops pending work.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                writer.writeHandler.getLooper().quitSafely();
            } else {
                writer.writeHandler.getLooper().quit();
            }
            // The handler is nulled so that a later log intent would build a fresh thread.
            writer.writeHandler = null;
        }
        if (sender.sendHandler != null) {
            Logger.warn("DataStat", "DataSender. quit");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                sender.sendHandler.getLooper().quitSafely();
            } else {
                sender.sendHandler.getLooper().quit();
            }
            sender.sendHandler = null;
        }

        super.onDestroy();
    }

    @Override
    public final void onAppFinished() {
        Logger.warn("DataStat", "StatService. App finished");
        sendLog(null);
    }

    final void sendLog(String fileName) {
        sender.send(fileName);
    }

    private DelaySendTask delayTask;

    // 一分钟后发送
    private void scheduleDelayedSend() {
        // Removing the task first keeps at most one pending, so the timer restarts on each log.
        // For example, logs at 0 s and 30 s give one send at 90 s.
        handler.removeCallbacks(delayTask);
        handler.postDelayed(delayTask, 60000);
    }

    /**
     * Holds the service weakly; once the service has been collected, the task does nothing.
     */
    static final class DelaySendTask implements Runnable {
        WeakReference<StatService> serviceRef;

        DelaySendTask(StatService service) {
            serviceRef = new WeakReference<>(service);
        }

        @Override
        public final void run() {
            StatService service = serviceRef.get();
            if (service != null) {
                if (StatManager.isDebug()) {
                    Logger.info("DataStat", "StatService. delaySend run");
                }
                service.sendLog(null);
            }
        }
    }

    static final class ServiceWriteListener implements LogFileStore.LogFullListener {
        WeakReference<StatService> serviceRef;

        ServiceWriteListener(StatService service) {
            serviceRef = new WeakReference<>(service);
        }

        @Override
        public final void onLogFull(String fileName) {
            StatService service = serviceRef.get();
            if (service != null) {
                if (StatManager.isDebug()) {
                    Logger.info("DataStat", "StatService. onWriteFull. " + String.valueOf(fileName));
                }
                // Unlike the timer path, this passes the specific full file name to the sender.
                service.sendLog(fileName);
            }
        }
    }
}
