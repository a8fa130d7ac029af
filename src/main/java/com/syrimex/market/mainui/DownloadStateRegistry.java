/*
 * Holds one process-wide map from "package-version" keys to download listeners and feeds it two
 * kinds of events. Broadcasts (the app's status broadcast and package added or removed) reach
 * listeners as onBroadcast through DownloadStateReceiver. Download provider changes reach them as
 * onStateChanged: the content observer submits a ReloadTask to a thread pool, which reloads all
 * records into DownloadManager2.downloadList and then messages the main-thread handler. start must
 * run before events flow; addListener and removeListener only edit the map.
 */
package com.syrimex.market.mainui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.syrimex.market.download.DownloadManager2;
import com.syrimex.market.download.DownloadProviderRecord;
import com.syrimex.market.download.DownloadQuery;
import com.syrimex.market.download.PackageReceiver;
import com.syrimex.market.util.thread.ThreadPools;

import java.util.ArrayList;
import java.util.HashMap;

public final class DownloadStateRegistry {
	/**
	 * Created eagerly; the private constructor makes getInstance the only way to reach it.
	 */
	private static final DownloadStateRegistry instance = new DownloadStateRegistry();
    public ContentObserver contentObserver;
    public BroadcastReceiver receiver;
    /**
     * handleMessage ignores msg.what, so any message sent here notifies every listener of every
     * key. An exception from one listener ends that round, and the listeners after it are skipped
     * until the next message.
     */
    public Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public final void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                for (String key : listeners.keySet()) {
                    for (DownloadListener2 downloadListener : listeners.get(key)) {
                        downloadListener.onStateChanged();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Package-private so DownloadStateReceiver can read it. A key is dropped once its list
     * empties, and the same listener may appear in a list more than once.
     */
    HashMap<String, ArrayList<DownloadListener2>> listeners = new HashMap<>();

    public static DownloadStateRegistry getInstance() {
        return instance;
    }

    private DownloadStateRegistry() {
    }

    /**
     * Registers the package-status receiver (for the app's own status broadcast and the system's
     * package broadcasts), the system's package receiver and the download-provider observer once
     * per process, so that every listener hears download and install state changes.
     */
    public final synchronized void start(Context context) {
        if (receiver != null) {
            return;
        }
        // Registering on the application context keeps the receivers and observer independent of
        // the calling component's lifetime.
        Context appContext = context.getApplicationContext();
        receiver = new DownloadStateReceiver(this);
        IntentFilter filter = new IntentFilter("com.syrimex.market.PACKAGE_STATUS_CHANGED");
        // From API 33 the not-exported flag is passed, so this receiver takes no broadcasts from
        // other apps.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            appContext.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            appContext.registerReceiver(receiver, filter);
        }
        IntentFilter packageFilter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        packageFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        packageFilter.addDataScheme("package");
        appContext.registerReceiver(new PackageReceiver(), packageFilter);
        // Listeners hear a package broadcast once PackageReceiver's task for it, queued before on
        // AsyncTask's serial executor, has recorded the package.
        final BroadcastReceiver stateReceiver = receiver;
        appContext.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, final Intent intent) {
                AsyncTask.SERIAL_EXECUTOR.execute(() -> handler.post(() -> stateReceiver.onReceive(context, intent)));
            }
        }, packageFilter);
        // Observer callbacks are delivered on the main-thread handler, and each one only queues a
        // reload.
        contentObserver = new DownloadContentObserver(handler, appContext);
        DownloadProviderRecord.registerObserver(appContext, contentObserver);
    }

    /**
     * An empty key is ignored. Adding the same listener twice stores it twice, so it is then
     * notified twice per event.
     */
    public final void addListener(String key, DownloadListener2 listener) {
        if (!TextUtils.isEmpty(key)) {
            ArrayList<DownloadListener2> arrayList = this.listeners.get(key);
            if (arrayList == null) {
                arrayList = new ArrayList<>();
                this.listeners.put(key, arrayList);
            }
            arrayList.add(listener);
        }
    }

    /**
     * Removes one occurrence of the listener, so keys left in the map always have at least one
     * listener.
     */
    public final void removeListener(String key, DownloadListener2 listener) {
        if (!TextUtils.isEmpty(key)) {
            ArrayList<DownloadListener2> arrayList = this.listeners.get(key);
            if (arrayList != null) {
                arrayList.remove(listener);
                if (arrayList.isEmpty()) {
                    this.listeners.remove(key);
                }
            }
        }
    }

    public interface DownloadListener2 {
        void onBroadcast(Intent intent);

        void onStateChanged();
    }

    public static class ReloadTask implements Runnable {
        private Context context;
        private Handler handler;

        public ReloadTask(Context context, Handler handler) {
            this.context = context;
            this.handler = handler;
        }

        @Override
        public void run() {
            // The class-level lock keeps two reloads from querying and replacing the list at the
            // same time. The list is swapped whole before listeners are told.
            synchronized (ReloadTask.class) {
                ArrayList<DownloadProviderRecord> allTasks = DownloadQuery.getAllTasks(this.context);
                DownloadManager2.getInstance(this.context).downloadList = allTasks;
                this.handler.sendEmptyMessage(4097);
            }
        }
    }

    public static final class DownloadContentObserver extends ContentObserver {
        private Context context;
        private Handler handler;

        public DownloadContentObserver(Handler handler, Context context) {
            super(handler);
            this.handler = handler;
            this.context = context;
        }

        @Override
        public final void onChange(boolean selfChange) {
            super.onChange(selfChange);
            // Each change notice queues a full reload, so several quick changes give several
            // reloads, each followed by its own round of onStateChanged.
            ThreadPools.getExecutor().submit(new ReloadTask(this.context, handler));
        }
    }
}
