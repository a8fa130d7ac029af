/*
 * Keeps an in-memory map of download entries in step with the download provider, using a single
 * background UpdateThread that scans every record on each pass. The thread is started from
 * onCreate, onStartCommand and DownloadObserver.onChange, all through startUpdateThread. On each
 * pass the thread updates known entries, creates entries for new records, marks and drops entries
 * whose records are gone, and then gives the remaining entries to DownloadNotifier. The state
 * shared across threads (updateThread and idleCycles) is read and written only while holding the
 * service's monitor. Calls to startUpdateThread reset idleCycles to 0, and the thread stops the
 * service after more than 60 passes with no reset, unless its last pass set keepService.
 */
package com.syrimex.market.download;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.syrimex.market.AppInitializer;
import com.syrimex.market.PrefsHelper;
import com.syrimex.market.mainui.ScreenCounter;
import com.syrimex.market.util.Logger;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

public class DownloadService extends Service {
    /**
     * Static, so the one-thread check covers every instance of the service; it is cleared by the
     * thread when it exits or fails, and by onDestroy.
     */
    static volatile UpdateThread updateThread;

    private DownloadObserver observer;

    private DownloadNotifier dispatcher;

    /** The Service's view of the list of downloads, mapping ID to download info */
    private Map<Long, DownloadInfo> entries = new HashMap<Long, DownloadInfo>(
            40);

    @Override
    public IBinder onBind(Intent i) {
        // Binding is refused, so the service can only be driven through startService calls.
        throw new UnsupportedOperationException(
                "Cannot bind to Download Manager Service");
    }

    /**
     * Initializes the service when it is first created
     */
    @Override
    public void onCreate() {
        super.onCreate();
        Logger.verbose("service test","Service onCreate "+createCount.incrementAndGet());
        // When no screen is visible and the preference is off (its default is false), the service
        // stops itself before any observer or thread is set up; onDestroy's null check on observer
        // covers this path.
        if (!ScreenCounter.isVisible() && !PrefsHelper
                .getBoolean2(this, null, "checkbox_download_in_background", false)) {
            stopSelf();
            return;
        }
        if (scheduler == null) {
            scheduler = new DownloadSystemImpl(
                    this);
        }
        observer = new DownloadObserver();
        // Provider changes reach DownloadObserver, which calls startUpdateThread to wake or
        // restart scanning.
        DownloadProviderRecord.registerObserver(getBaseContext(), observer);
        dispatcher = new DownloadNotifier(this, scheduler);

        scheduler.cancelStaleNotifications();
        callback = new ShutdownListener();
        // AppInitializer.callback is a single shared slot; onDestroy clears it only if it still
        // holds this instance's listener, so a newer instance's listener is not removed.
        AppInitializer.callback = callback;
        startUpdateThread();
    }

    private ShutdownListener callback;

    /**
     * When AppInitializer signals completion, this listener pauses every download through
     * DownloadManager2 and then stops the service.
     */
    final class ShutdownListener implements AppInitializer.Callback {

        @Override
        public void onComplete() {
            DownloadManager2 dm = DownloadManager2
                    .getInstance(DownloadService.this);
            dm.pauseAllDownloads();
            stopSelf();

        }

    }

    private AtomicInteger threadCount = new AtomicInteger(0);

    private SystemBridge scheduler;

    private static AtomicInteger createCount = new AtomicInteger(0);

    /**
     * Responds to a startService() call by making the update thread look at
     * the state of the downloads, unless downloading is not allowed now.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        int result = super.onStartCommand(intent, flags, startId);

        if (DownloadConfig.debugLog) {
            Logger.verbose("DownloadManager", "Service onStart");
        }
        // The same gate as in onCreate is applied again, because the service may be started again
        // after the preference or the screen visibility has changed.
        if (!ScreenCounter.isVisible() && !PrefsHelper
                .getBoolean2(this, null, "checkbox_download_in_background", false)) {
            stopSelf();
        } else {
            if (scheduler == null) {
                scheduler = new DownloadSystemImpl(
                        this);
            }
            startUpdateThread();
            // 1 is Service.START_STICKY, which asks the system to restart the service if it is
            // killed; on the stop path, the value from super is returned unchanged.
            result = 1;
        }
        return result;
    }

    /**
     * Cleans up when the service is destroyed
     */
    @Override
    public void onDestroy() {
        if (observer != null) {
            getContentResolver().unregisterContentObserver(observer);
        }
        if (DownloadConfig.debugLog) {
            Logger.verbose("DownloadManager", "Service onDestroy");
        }
        Logger.verbose("service test","Service onDestroy "+createCount.get());
        if (AppInitializer.callback == callback) {
            AppInitializer.callback = null;
        }
        synchronized (this) {
            // Pushing idleCycles above 60 and clearing updateThread make this instance's update
            // thread exit at its next check, so a new instance starts its own thread.
            idleCycles = 100;
            updateThread = null;
        }
        super.onDestroy();
    }

    /**
     * Resets the idle counter and starts the update thread if none is running.
     */
    private void startUpdateThread() {
        // Every call resets idleCycles to 0, which keeps a running thread going for about another
        // minute; a new thread is created only when the slot is empty.
        synchronized (this) {
            idleCycles = 0;
            if (updateThread == null) {
                updateThread = new UpdateThread();
                scheduler.startThread(updateThread);
            }
        }
    }

    /**
     * This creates a new thread that will serve as the scanner and get
     * triggered by an observer on the data provider
     */
    final class UpdateThread extends Thread {
        public UpdateThread() {
            super("Download Service thread" + threadCount.addAndGet(1));
        }

        @Override
        public final void run() {
            try {

                android.os.Process
                        .setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

                DownloadManager2.deleteSpuriousFiles(getBaseContext());
                boolean keepService = false;
                for (int pass = 0; pass >= 0; pass++) {

                    synchronized (DownloadService.this) {

                        // This guard goes to the catch block below, which leaves the slot alone
                        // because it belongs to another thread.
                        if (updateThread != this) {
                            throw new IllegalStateException(
                                    "multiple UpdateThreads in DownloadService");
                        }

                        // Trace, with no resets: passes 1 and 2 run without waiting, and passes 3
                        // to 61 each sleep for one second while holding the monitor. The 62nd pass
                        // sees 61 > 60 and exits after about 59 seconds. While a pass is sleeping,
                        // startUpdateThread callers wait up to a second for the lock.
                        if (idleCycles > 60) {
                            updateThread = null;
                            // keepService here is the value from the previous pass, so the service
                            // stays alive if that pass found work.
                            if (!keepService) {
                                stopSelf();
                            }
                            break;
                        }
                        idleCycles++;

                        // Poll once a second after the first idle cycles
                        if (idleCycles > 2) {
                            sleep(1000L);
                        }
                    }

                    long now = scheduler.currentTime();

                    // keepService is reset on every pass, so it only shows what the current scan
                    // found.
                    keepService = false;
                    // Next, update all download state
                    long nextDelay;
                    // Each record's id is taken out of this copy as it is seen; any ids left at
                    // the end belong to entries whose records are no longer returned by the
                    // provider.
                    Set<Long> idSet = new HashSet<Long>(entries.keySet());
                    List<DownloadProviderRecord> list = DownloadQuery
                            .getAllTasks(getBaseContext());
                    if (list != null && !list.isEmpty()) {
                        for (DownloadProviderRecord record : list) {

                            long id = record.id;
                            idSet.remove(id);
                            DownloadInfo info = entries.get(id);
                            if (info != null) {
                                int old_visibility = info.visibility;
                                int old_status = info.status;
                                info.updateFrom(record);

                                // The entry counts as complete when its visibility moved from 0 or
                                // 1 to 2 during this update; that case, or a status change from
                                // unfinished to finished, cancels its notification.
                                boolean isComplete = (old_visibility == 1 || old_visibility == 0)
                                        && info.visibility == 2;

                                boolean isFail = !DownloadProviderRecord.isFinished(old_status)
                                        && DownloadProviderRecord.isFinished(info.status);
                                if (isComplete || isFail) {
                                    scheduler
                                            .cancelNotification(info.downloadId);
                                }

                                // Known entries are re-checked on every pass, so a download that
                                // has become ready can be started without a new record.
                                info.startIfReady(now);

                            } else {
                                info = createEntry(record, now);
                            }
                            // A finished download with visibility 1 keeps the service alive.
                            if (DownloadProviderRecord.isFinished(info.status)
                                    && info.visibility == 1) {
                                keepService = true;
                            }

                            if (DownloadProviderRecord.isFinished(info.status)) {
                                nextDelay = -1;
                            } else {
                                // For status 194, the delay is the time left until the retry.
                                // Example: now=1000, retry at 5000 gives 4000, which does not keep
                                // the service. A retry at 900 gives 0, which does.
                                if (info.status == 194) {
                                    long nextTime = info.getNextRetryTime(now);
                                    nextDelay = 0;
                                    if (nextTime > now) {
                                        nextDelay = nextTime - now;
                                    }
                                } else {
                                    nextDelay = 0;
                                }
                            }

                            if (nextDelay == 0) {
                                keepService = true;

                            }

                        }
                    }

                    for (Long id : idSet) {

                        DownloadInfo info = entries.get(id);
                        // A vanished entry keeps status 200; any other status is set to 490 before
                        // its notification is cancelled and the entry is removed.
                        if (info.status != 200) {
                            info.status = 490;

                        }
                        scheduler.cancelNotification(info.downloadId);
                        entries.remove(info.downloadId);
                    }
                    // The notifier is updated on every pass with the entries that remain,
                    // including passes that found no records.
                    dispatcher.update(entries.values());
                }
            } catch (Exception e) {
                // Any exception ends the thread. The slot is cleared only if it still holds this
                // thread, so the next startUpdateThread call can launch a fresh thread.
                Log.e("exception", e.toString());
                synchronized (DownloadService.this) {
                    if (updateThread == this) {
                        updateThread = null;
                    }
                }
            }
        }
    }

    /**
     * Creates and registers the entry for a newly seen download record.
     * 
     * @return the new instance.
     */
    private DownloadInfo createEntry(DownloadProviderRecord r, long now) {
        // Builds an entry from the record, adds the header rows stored under the download's
        // "headers" sub-URI, then adds Cookie and Referer from the record's fields. It registers
        // the entry under downloadId and lets it start if it is ready.
        DownloadInfo info = new DownloadInfo(getBaseContext(), scheduler);
        info.updateFrom(r);
        Context context = getBaseContext();

        Cursor headers = null;
        info.headers.clear();
        Uri headerUri = Uri.withAppendedPath(info.getDownloadUri(),
                "headers");
        headers = context.getContentResolver()
                .query(headerUri, null, null, null, null);
        try {
            if (headers != null) {
                int headerIndex = headers
                        .getColumnIndexOrThrow("header");
                int valueIndex = headers
                        .getColumnIndexOrThrow("value");
                // On an empty cursor, moveToFirst leaves isAfterLast true, so the loop adds no
                // headers.
                headers.moveToFirst();

                while (!headers.isAfterLast()) {
                    DownloadInfo.addHeader(info, headers.getString(headerIndex),
                            headers.getString(valueIndex));
                    headers.moveToNext();
                }
            }
        } finally {
            // The cursor is closed even when getColumnIndexOrThrow throws because a column is
            // missing.
            if (headers != null) {
                headers.close();
            }
        }

        if (info.cookieData != null) {
            DownloadInfo.addHeader(info, "Cookie", info.cookieData);
        }
        if (info.referer != null) {
            DownloadInfo.addHeader(info, "Referer", info.referer);
        }

        // The entry is keyed by downloadId, the same key the vanished-id cleanup uses to remove
        // it.
        entries.put(info.downloadId, info);
        if (DownloadConfig.debugLog) {
            Logger.verbose("DownloadManager", "Service adding new entry");
            Logger.verbose("DownloadManager", "ID      : " + info.downloadId);
            Logger.verbose("DownloadManager", "URI     : "
                    + ((info.uri != null) ? "yes" : "no"));
            Logger.verbose("DownloadManager", "NO_INTEG: " + info.noIntegrity);
            Logger.verbose("DownloadManager", "HINT    : " + info.hint);
            Logger.verbose("DownloadManager", "FILENAME: " + info.filePath);
            Logger.verbose("DownloadManager", "MIMETYPE: " + info.mimeType);
            Logger.verbose("DownloadManager", "DESTINAT: " + info.destination);
            Logger.verbose("DownloadManager", "VISIBILI: " + info.visibility);
            Logger.verbose("DownloadManager", "CONTROL : " + info.control);
            Logger.verbose("DownloadManager", "STATUS  : " + info.status);
            Logger.verbose("DownloadManager", "FAILED_C: " + info.numFailed);
            Logger.verbose("DownloadManager", "RETRY_AF: " + info.method);
            Logger.verbose("DownloadManager", "LAST_MOD: " + info.lastModified);
            Logger.verbose("DownloadManager", "PACKAGE : " + info.notificationPackage);
            Logger.verbose("DownloadManager", "CLASS   : " + info.notificationClass);
            Logger.verbose("DownloadManager", "COOKIES : "
                    + ((info.cookieData != null) ? "yes" : "no"));
            Logger.verbose("DownloadManager", "AGENT   : " + info.userAgent);
            Logger.verbose("DownloadManager", "REFERER : "
                    + ((info.referer != null) ? "yes" : "no"));
            Logger.verbose("DownloadManager", "TOTAL   : " + info.totalBytes);
            Logger.verbose("DownloadManager", "CURRENT : " + info.currentBytes);
            Logger.verbose("DownloadManager", "ETAG    : " + info.etag);
            Logger.verbose("DownloadManager", "SCANNED : " + info.scanned);
            Logger.verbose("DownloadManager", "DELETED : " + info.deleted);
            Logger.verbose("DownloadManager", "MEDIAPROVIDER_URI : " + info.mediaProviderUri);
        }

        info.startIfReady(now);
        return info;
    }

    /**
     * Observer to get notified when the content observer's data changes
     */
    final class DownloadObserver extends ContentObserver {
        public DownloadObserver() {
            // A Handler with no arguments binds to the looper of the thread that creates it; this
            // observer is built in onCreate, so onChange is delivered on that thread.
            super(new Handler());
        }

        @Override
        public void onChange(boolean selfChange) {
            if (DownloadConfig.debugLog) {
                Logger.verbose("DownloadManager", "Service ContentObserver received notification");
            }
            startUpdateThread();
        }
    }

    /**
     * Counts scan passes since the last startUpdateThread call; it is read and written only while
     * holding the service's monitor.
     */
    private int idleCycles;

}
