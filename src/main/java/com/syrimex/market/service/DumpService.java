/*
 * Works through a server-supplied queue of notification tasks, turning type-1 tasks into
 * app-update notifications. onStartCommand fetches the queue, and processTasks polls one task at a
 * time. For a qualifying task it loads local apps, fetches the task details, appends tracking
 * parameters to the action URL, and starts IncrementUpdateService through AppUpdateCheckTask. That
 * service's "notify_check_increment_update_complete" broadcast brings control back to
 * incrementCompleteReceiver, which builds the notification from the updatable-app list and resumes
 * polling. taskQueue, currentMessage and updateMessageSent are shared across these asynchronous
 * steps. finishService ends the chain and also kills the process when ScreenCounter.isVisible() is
 * false.
 */
package com.syrimex.market.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.os.Process;
import android.support.v4.app.NotificationCompat;
import android.text.format.Formatter;

import com.syrimex.market.PrefsHelper;
import com.syrimex.market.download.AppUpdateCheckTask;
import com.syrimex.market.download.DownloadHelper;
import com.syrimex.market.download.DownloadManager2;
import com.syrimex.market.download.LocalAppDao;
import com.syrimex.market.download.LocalAppInfo;
import com.syrimex.market.log.LogEvent;
import com.syrimex.market.log.StatFactory;
import com.syrimex.market.mainui.ScreenCounter;
import com.syrimex.market.model.FrequencyLimit;
import com.syrimex.market.model.UpdateNotice;
import com.syrimex.market.net.RequestError;
import com.syrimex.market.net.ResponseListener;
import com.syrimex.market.net.request.DumpTaskDetailRequest;
import com.syrimex.market.net.request.DumpTaskRequest;
import com.syrimex.market.notification.NotificationHelper;
import com.syrimex.market.notification.TaskRecord;
import com.syrimex.market.util.DumbCounter;
import com.syrimex.market.util.Logger;
import com.syrimex.market.util.ServiceUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;

public class DumpService extends Service {
    /**
     * Static so the static processTasks can read it. It is true while an update message has been
     * handed to IncrementUpdateService, and that stops processTasks from finishing the service
     * when the queue runs out.
     */
    public static boolean updateMessageSent;
    /**
     * Null until a task list arrives; the receiver and processTasks share it as a cursor, and each
     * poll consumes one task.
     */
    Queue<FrequencyLimit> taskQueue;
    /**
     * Details of the task being handled; its notifyDescription later serves as a format pattern
     * for the update size.
     */
    UpdateNotice currentMessage;
    Service self;
    /**
     * Taken from the network_type extra: 14, the default, maps to "timer" and 11 to "netChange".
     */
    int triggerType;
    boolean updateAvailableEnabled;
    private boolean pushMessageEnabled;
    /**
     * Registered in onCreate and unregistered either here once the queue is drained or in
     * onDestroy; a repeated unregister throws, and the exception is swallowed.
     */
    private BroadcastReceiver incrementCompleteReceiver = new BroadcastReceiver() {
        private final int zeroValue = 0;
        private final int oneValue = 1;

        @Override
        public final void onReceive(Context context, Intent intent) {

            // An intent that is not the increment-complete action falls through with this flag
            // still set and finishes the service.
            int shouldFinish = oneValue;

            if (intent != null && intent.getAction().equals("notify_check_increment_update_complete")) {
                // sizes[0] counts the updatable apps. sizes[1] sums playTime minus downloadedSize
                // over apps whose downloadedSize is non-zero; for example, apps with 500/200 and
                // 300/0 give 300, because the second app is skipped.
                int[] sizes = new int[]{zeroValue, zeroValue};
                ArrayList<LocalAppInfo> needToUpdateApps = LocalAppDao.getUpdatableApps(getBaseContext(), "app_name DESC");
                if (needToUpdateApps != null && needToUpdateApps.size() > zeroValue) {
                    sizes[zeroValue] = needToUpdateApps.size();
                    for (LocalAppInfo appInfo : needToUpdateApps) {
                        if (appInfo.toAppItem().downloadedSize != zeroValue) {
                            sizes[oneValue] = (int) (sizes[oneValue] + (appInfo.toAppItem().playTime - appInfo.toAppItem().downloadedSize));
                        }
                    }
                }
                if (sizes[0] > zeroValue) {
                    // With no queue the service finishes. With a queue but no usable message, the
                    // current message is abandoned and the next task is processed, returning
                    // before the code below.
                    if (taskQueue == null || currentMessage == null || currentMessage.notifyDescription == null) {
                        if (taskQueue == null) {
                            finishService();
                            return;
                        }
                        updateMessageSent = false;
                        FrequencyLimit frequencyLimit = taskQueue.poll();
                        DumpService.processTasks(DumpService.this, frequencyLimit);
                        return;
                    }
                    // notifyDescription is used as the pattern, with the formatted byte size from
                    // Formatter.formatFileSize as its single argument.
                    currentMessage.notifyDescription = String.format(currentMessage.notifyDescription, Formatter.formatFileSize(DumpService.this, sizes[1]));
                    boolean messageShown = DumpService.this.showMessage(currentMessage);
                    // The show event is logged only when showMessage returns true, meaning its
                    // per-type limit allowed the message.
                    if (messageShown) {
                        LogEvent logEvent = StatFactory.createMetricEvent().buildEvent("updateMessage", String.valueOf(currentMessage.id), "notificationShow", getTriggerSource(), currentMessage.subType);
                        logEvent.submit(DumpService.this.getBaseContext());
                    }
                }

                // Unregistering once no tasks remain means later completion broadcasts are
                // ignored.
                if (incrementCompleteReceiver != null && (taskQueue == null || taskQueue.isEmpty())) {
                    try {
                        unregisterReceiver(incrementCompleteReceiver);
                    } catch (Exception e) {
                    }
                }
                // With tasks left, it clears updateMessageSent and shouldFinish and processes the
                // next task; otherwise the service finishes.
                if (taskQueue != null && !taskQueue.isEmpty()) {
                    updateMessageSent = false;
                    FrequencyLimit frequencyLimit = taskQueue.poll();
                    DumpService.processTasks(DumpService.this, frequencyLimit);
                    shouldFinish = zeroValue;
                } else {
                    finishService();
                }
            }

            if (shouldFinish != zeroValue) {
                finishService();
            }

        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.info("PushMessageService", "PushMessageService is onCreate");
        // Keeps the service as a Context for the static processTasks and for the preference and
        // counter calls.
        self = this;
        updateMessageSent = false;
        // Both switches are read once at creation. Push messages default to off and
        // update-available to on; if both are off, onStartCommand finishes without a request.
        pushMessageEnabled = PrefsHelper.getBoolean2(self, null, "checkbox_push_message", false);
        updateAvailableEnabled = PrefsHelper.getBoolean2(self, null, "checkbox_push_update_available", true);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("notify_check_increment_update_complete");
        // Registered before any task runs, so the completion broadcast from IncrementUpdateService
        // reaches this instance.
        registerReceiver(incrementCompleteReceiver, intentFilter);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        // Runs in the foreground for the whole task chain; onDestroy removes the notification with
        // stopForeground(true).
        startForeground(0, builder.build());
        if (intent != null) {
            // A missing extra defaults to 14, the timer source.
            triggerType = intent.getIntExtra("network_type", 14);
            Logger.info("PushMessageService", "triger source is " + getTriggerSource());
        }
        if (pushMessageEnabled || updateAvailableEnabled) {
            Logger.info("PushMessageService", "start to request task list");
            DumpTaskRequest dumpTaskRequest = new DumpTaskRequest(getBaseContext(), new ResponseListener<Queue<FrequencyLimit>>() {

                @Override
                public void onSuccess(Queue<FrequencyLimit> frequencyLimits) {
                    // A null or empty task list ends the service at once.
                    if (frequencyLimits == null || frequencyLimits.size() == 0) {
                        Logger.info("PushMessageService", "no task list");
                        finishService();
                        return;
                    }

                    taskQueue = frequencyLimits;
                    Logger.info("PushMessageService", "start doTask\uff0ctast size is " + taskQueue.size());
                    // Only the first task is polled here; processTasks polls the rest.
                    FrequencyLimit frequencyLimit = taskQueue.poll();
                    DumpService.processTasks(DumpService.this, frequencyLimit);
                }

                @Override
                public void onError(RequestError error) {
                    // On error, tasks left from an earlier response in this instance are still
                    // processed; without them the service ends.
                    if (taskQueue == null || taskQueue.size() == 0) {
                        finishService();
                    } else {
                        FrequencyLimit frequencyLimit = taskQueue.poll();
                        DumpService.processTasks(DumpService.this, frequencyLimit);
                    }
                }
            });
            dumpTaskRequest.commit2();
        } else {
            finishService();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Supplies the label used in logs, events and action URLs; codes other than 14 and 11 give an
     * empty string.
     */
    final String getTriggerSource() {
        if (triggerType == 14) {
            return "timer";
        } else if (triggerType == 11) {
            return "netChange";
        } else {
            return "";
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The receiver may already have unregistered itself, so a failure here is ignored.
        if (incrementCompleteReceiver != null) {
            try {
                unregisterReceiver(incrementCompleteReceiver);
            } catch (Exception e) {
            }
        }
        stopForeground(true);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Walks the queue by recursion: each skipped task polls the next and calls this again, so n
     * skipped tasks recurse n levels deep. A null task means the queue is empty; the service then
     * finishes unless an update message was sent, in which case the receiver finishes it. Only
     * type-1 tasks go further, and only when DownloadHelper.isFeatureDisabled returns true.
     */
    final static void processTasks(final DumpService service, final FrequencyLimit task) {
        if (task != null) {
            if (task.type == 1) {
                if (DownloadHelper.isFeatureDisabled(service.getBaseContext())) {
                    Logger.info("PushMessageService", "start update msg:canShowUpdateMsg-" + service.updateAvailableEnabled
                            + "\t trigerType-" + service.triggerType);
                    // A task qualifies when update messages are enabled and either the trigger is
                    // the timer or DumbCounter.canShowDump allows it, so a netChange trigger
                    // depends on canShowDump alone.
                    boolean ofMsgFrequency = service.updateAvailableEnabled && (service.triggerType == 14 || DumbCounter.canShowDump(service.self));
                    Service context = service.self;
                    // dump_send_by_net rises by one per type-1 task that reaches here, whatever
                    // the trigger, and stops at 3.
                    int dumpSendByNet = PrefsHelper.migrateInt(context, "dump_send_by_net", 0);
                    if (dumpSendByNet < 3) {
                        dumpSendByNet++;
                        PrefsHelper.putInt(context, null, "dump_send_by_net", dumpSendByNet);
                    }
                    // The event is submitted before the eligibility result is acted on, so tasks
                    // that are then skipped are logged too.
                    LogEvent logEvent = StatFactory.createMetricEvent().buildDumpEvent(context, service.getTriggerSource(), task.id, task.type, ofMsgFrequency);
                    logEvent.submit(context);

                    if (ofMsgFrequency) {
                        // The detail request is built only inside the callback that initLocalApps
                        // runs.
                        DownloadManager2.initLocalApps(service, new Runnable() {
                            @Override
                            public final void run() {
                                DumpTaskDetailRequest dumpTaskDetailRequest = new DumpTaskDetailRequest(service.getBaseContext(), task.type, task.id, new ResponseListener<UpdateNotice>() {
                                    @Override
                                    public void onSuccess(UpdateNotice updateNotice) {
                                        service.currentMessage = updateNotice;
                                        // A null detail or a non-zero result skips to the next
                                        // task.
                                        if (service.currentMessage == null || service.currentMessage.result != 0) {
                                            FrequencyLimit frequencyLimit = service.taskQueue.poll();
                                            DumpService.processTasks(service, frequencyLimit);
                                        } else {
                                            if (service.currentMessage.actionUrl != null) {
                                                // push_type is joined with "?" or "&" depending on
                                                // whether the URL already has a query, and source
                                                // and subType follow; for example, "a/b" becomes
                                                // "a/b?push_type=updateMessage&source=timer&subType=1".
                                                if (service.currentMessage.actionUrl.contains("?")) {
                                                    service.currentMessage.actionUrl += "&push_type=updateMessage";
                                                } else {
                                                    service.currentMessage.actionUrl += "?push_type=updateMessage";
                                                }
                                                service.currentMessage.actionUrl += "&source=" + service.getTriggerSource() + "&subType=" + service.currentMessage.subType;
                                            }
                                            // When AppUpdateCheckTask finishes, it starts
                                            // IncrementUpdateService and sets updateMessageSent,
                                            // so the empty-queue branch will not finish the
                                            // service; the chain resumes when the completion
                                            // broadcast reaches incrementCompleteReceiver.
                                            new AppUpdateCheckTask(service, service.currentMessage.updateApps) {
                                                @Override
                                                public final void onPostExecute(Object result) {
                                                    ServiceUtil.startService(service, IncrementUpdateService.class);
                                                    updateMessageSent = true;
                                                }
                                            }.execute(new Void[0]);
                                        }
                                    }

                                    @Override
                                    public void onError(RequestError error) {
                                        // A failed detail request moves on to the next task and
                                        // finishes the service when none remain.
                                        if (service.taskQueue != null && service.taskQueue.size() != 0) {
                                            FrequencyLimit frequencyLimit = service.taskQueue.poll();
                                            DumpService.processTasks(service, frequencyLimit);
                                        } else {
                                            service.finishService();
                                        }
                                    }
                                });
                                dumpTaskDetailRequest.commit2();
                            }
                        });
                    } else {
                        FrequencyLimit frequencyLimit = service.taskQueue.poll();
                        DumpService.processTasks(service, frequencyLimit);
                    }

                } else {
                    FrequencyLimit frequencyLimit = service.taskQueue.poll();
                    DumpService.processTasks(service, frequencyLimit);
                }
            } else {
                FrequencyLimit frequencyLimit = service.taskQueue.poll();
                DumpService.processTasks(service, frequencyLimit);
            }
        } else {
            if (!updateMessageSent) {
                service.finishService();
            }
        }
    }

    /**
     * Chooses the notification by subType: 1 normal, 2 import, 3 favorite, each gated and counted
     * separately by DumbCounter, and any other subType returns false. It returns true whenever the
     * counter allowed the message, even when subType 1 finds no updatable apps and shows nothing.
     */
    protected final boolean showMessage(UpdateNotice notice) {
        NotificationHelper notificationHelper = NotificationHelper.getInstance(getApplicationContext());
        switch (notice.subType) {
            case 1:
                if (DumbCounter.canShowMsg(self, DumbCounter.UpdateDumpMsg.Normal)) {
                    DumbCounter.increaseMsgShownCount(self, DumbCounter.UpdateDumpMsg.Normal);
                    // Notification 65537 is cancelled before the new update notification is shown.
                    notificationHelper.cancelNotification(65537);

                    ArrayList<LocalAppInfo> taskRecords = LocalAppDao.getUpdatableApps(notificationHelper.context, "app_name DESC");
                    List<TaskRecord> taskRecordList = new ArrayList<>();
                    if (taskRecords != null && taskRecords.size() > 0) {
                        // Each LocalAppInfo becomes a TaskRecord, field by field, from
                        // toAppItem(), which is called once per field.
                        for (LocalAppInfo taskRecord : taskRecords) {
                            TaskRecord record = new TaskRecord();
                            record.id = taskRecord.toAppItem().category;
                            record.name = taskRecord.toAppItem().packageName;
                            record.startTime = taskRecord.toAppItem().playTime;
                            record.endTime = taskRecord.toAppItem().downloadedSize;
                            record.finished = taskRecord.toAppItem().finished;
                            record.packageName = taskRecord.toAppItem().category;
                            record.iconUrl = taskRecord.toAppItem().shortDescription;
                            record.version = taskRecord.toAppItem().developerName;
                            taskRecordList.add(record);
                        }
                    }

                    if (taskRecordList.size() != 0) {
                        // One record gives the single-app notification; two or more give the
                        // multi-app one.
                        if (taskRecordList.size() == 1) {
                            notificationHelper.showSingleAppUpdateNotification(notice, taskRecordList.get(0));
                            return true;
                        } else {
                            notificationHelper.showMultiAppUpdateNotification(notice, taskRecordList);
                            return true;
                        }
                    }
                    return true;
                }
                return false;
            case 2:
                if (DumbCounter.canShowMsg(self, DumbCounter.UpdateDumpMsg.Import)) {
                    DumbCounter.increaseMsgShownCount(self, DumbCounter.UpdateDumpMsg.Import);
                    notificationHelper.showImportAppUpdateNotification(notice);
                    return true;
                }
                return false;
            case 3:
                if (DumbCounter.canShowMsg(self, DumbCounter.UpdateDumpMsg.Favorite)) {
                    DumbCounter.increaseMsgShownCount(self, DumbCounter.UpdateDumpMsg.Favorite);
                    notificationHelper.showLikeAppUpdateNotification(notice);
                    return true;
                }
                return false;
        }
        return false;
    }

    /**
     * stopSelf alone ends the service. When ScreenCounter.isVisible() is false the whole process
     * is killed at once, so nothing after a call to this method can be relied on to run.
     */
    final void finishService() {
        stopSelf();
        if (!ScreenCounter.isVisible()) {
            Process.killProcess(Process.myPid());
        }
    }
}
