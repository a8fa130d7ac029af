/*
 * Builds and posts the app's status-bar notifications through one shared instance that holds the
 * application context and the NotificationManager. Most show methods do the same steps: record a
 * statistics event, build a NotificationCompat notification or a RemoteViews layout, and attach a
 * PendingIntent from JumpProcessReceiver. Each then posts under an id that is fixed, offset from a
 * caller's id, or taken as given, and posting under an id already in use replaces that
 * notification. Custom-layout callers route through updateNotification, which adds the expanded
 * view on Jelly Bean and later. The comment methods load several images asynchronously and post
 * once every load has finished, failed or been cancelled.
 */
package com.syrimex.market.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.RemoteViews;

import com.syrimex.market.R;
import com.syrimex.market.download.DownloadNotifier;
import com.syrimex.market.download.DownloadStats;
import com.syrimex.market.download.install.InstallProgressUpdater;
import com.syrimex.market.download.install.XpkInstallTask;
import com.syrimex.market.jump.JumpProcessReceiver;
import com.syrimex.market.log.StatFactory;
import com.syrimex.market.model.AppInfo;
import com.syrimex.market.model.UpdateNotice;
import com.syrimex.market.util.BitmapUtils;
import com.syrimex.market.util.NumberParser;
import com.syrimex.market.util.PackageUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import me.evdanor.sketch.Sketch;
import me.evdanor.sketch.request.CancelCause;
import me.evdanor.sketch.request.ErrorCause;
import me.evdanor.sketch.request.RequestLevel;
import me.evdanor.sketch.request.LoadListener;

public class NotificationHelper {

    /**
     * Counter for notifications that need a fresh id each time; it starts at 128 << 10 = 131072
     * and SmallIconLoadCallback pre-increments it before each use.
     */
    static int nextNotifyId = 128 << 10;
    /**
     * Created once by getInstance and never cleared.
     */
    private static NotificationHelper instance;
    /**
     * Always the application context, because the constructor converts whatever it is given.
     */
    public Context context;

    public NotificationManager notificationManager;
    /**
     * Pattern passed to DateFormat.format for the time text in custom layouts: two-digit month and
     * two-digit day joined by a hyphen.
     */
    String dateFormat = "MM-dd";

    private NotificationHelper(Context context) {
        this.context = context.getApplicationContext();
        notificationManager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Creation is guarded by the class lock so concurrent first callers share one instance; later
     * calls ignore their context argument and return the existing instance.
     */
    public static NotificationHelper getInstance(Context context) {
        synchronized (NotificationHelper.class) {
            if (instance == null) {
                instance = new NotificationHelper(context.getApplicationContext());
            }
        }
        return instance;
    }

    /**
     * 取消notification
     *
     * @param notifyId 通知ID
     */
    public final void cancelNotification(int notifyId) {
        // Failures from the NotificationManager are only printed, so callers never see an
        // exception.
        try {
            notificationManager.cancel(notifyId);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 从intent中取消notification
     *
     * @param intent 携带force_notify_id的intent
     */
    public final void cancelNotificationFromIntent(Intent intent) {
        if (intent != null) {
            // The int extra takes priority; 0 means absent, and only then is the data URI
            // consulted.
            int notifyId = intent.getIntExtra("force_notify_id", 0);
            if (notifyId == 0) {
                Uri data = intent.getData();
                if (data != null) {
                    // Example: a data URI whose query contains force_notify_id=42 yields 42, which
                    // is then cancelled.
                    notifyId = NumberParser.parseInt(data.getQueryParameter("force_notify_id"), 0);
                }
            }
            
            // Zero is treated as no id, so a notification posted with id 0 cannot be cancelled
            // through an intent.
            if (notifyId != 0) {
                cancelNotification(notifyId);
            }
        }
    }

    /**
     * 通用更新通知
     *
     * @param fileRecord 保存所需的信息：
     *                   ticker ticker文字
     *                   notifyId 通知ID
     * @param views
     * @param views21    仅在版本>=JellyBean(16).时有效
     * @param intent
     */
    final void updateNotification(FileRecord fileRecord, RemoteViews views, RemoteViews views21, PendingIntent intent) {
        try {
            Notification notification;

            // Every custom-layout notification is auto-cancelled on tap and not ongoing; views
            // becomes the collapsed content and intent the tap action.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
            builder.setAutoCancel(true);
            builder.setOngoing(false);
            builder.setWhen(System.currentTimeMillis()).setSmallIcon(R.drawable.ic_notification_badge).setTicker(fileRecord.ticker)
                    .setContent(views).setContentIntent(intent);

            notification = builder.build();
            // The expanded view is set on the built Notification because bigContentView exists
            // only from Jelly Bean; a null views21 leaves just the collapsed layout.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                if (views21 != null) {
                    notification.bigContentView = views21;
                }
            }

            // fileRecord.notifyId is the notification id, so callers that pass the same id replace
            // each other's notification.
            notificationManager.notify(fileRecord.notifyId, notification);
        } catch (Throwable e) {
            // Errors are reported to the analytics service and swallowed.
            MobclickAgent.reportError(context, "updateNotification \n" + e.toString());
        }
    }

    /**
     * 显示移动网络下下载提醒通知
     */
    public final void showMobileNetworkNotification() {
        StatFactory.createDurationEvent("Notification").setSubType("MobileNetworkRemind").submit(context);
        try {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context).setAutoCancel(true);

            builder.setOngoing(false);
            builder.setWhen(System.currentTimeMillis());
            builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher));
            builder.setSmallIcon(R.drawable.ic_notification_badge).setTicker(context.getString(R.string.ticker_downloadNotify_mobileNet))
                    .setContentTitle(context.getString(R.string.title_downloadNotify_inMobileNet))
                    .setContentText(context.getString(R.string.content_downloadNotify_inMobileNet));
            builder.setContentIntent(JumpProcessReceiver.getJumpPendingIntentByRes(context, R.string.jump_type_downloadHistory, "MobileNetworkRemind"));
            // Fixed id 10000009, so a repeated reminder replaces the previous one instead of
            // stacking.
            notificationManager.notify(10000009, builder.build());
        } catch (Throwable e) {
            MobclickAgent.reportError(context, "showDownloadCompleteNotification \n" + e.toString());
        }
    }

    /**
     * 下载完成提醒通知
     *
     * @param taskId  下载任务ID
     * @param name    标题
     * @param content 内容
     */
    public final void showDownloadCompleteNotification(int taskId, String name, String content, String path, final int installResult) {
        StatFactory.createDurationEvent("Notification").setSubType("DownloadCompleted").submit(context);
        // Shifting the task id by 10000006 gives each task its own completion slot; e.g. task 12
        // posts under 10000018, and a later completion for the same task replaces it.
        final int notifyId = taskId + 10000006;
        try {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context).setAutoCancel(true);
            builder.setOngoing(false);
            builder.setWhen(System.currentTimeMillis());
            builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher));
            builder.setSmallIcon(R.drawable.ic_notification_badge).setContentTitle(name).setContentText(content);
            // Tapping hands the file path and install result on to JumpProcessReceiver.
            builder.setContentIntent(JumpProcessReceiver.getInstallCompletedIntent(context, path, installResult));

            notificationManager.notify(notifyId, builder.build());
        } catch (Throwable e) {
            MobclickAgent.reportError(context, "showDownloadCompleteNotification \n" + e.toString());
        }
    }


    /**
     * 正在root安装程序的通知
     *
     * @param id   通知的id
     * @param name APK文件路径
     */
    public final void showRootInstallingNotification(final int id, final String name) {
        StatFactory.createDurationEvent("Notification").setSubType("RootInstalling").submit(context);
        try {
            // name is treated as the path of an APK file; both the package info and the archive
            // icon are read from that file.
            AppInfo appInfo = PackageUtil.getApkInfo(context, new File(name));
            Drawable drawable = PackageUtil.getArchiveIcon(context, name);
            // If either lookup returns null, nothing is posted and nothing is reported.
            if (appInfo != null && drawable != null) {
                NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
                builder.setContentTitle(appInfo.appName + context.getString(R.string.text_installing)).setTicker(appInfo.appName + context.getString(R.string.text_installing));
                builder.setWhen(System.currentTimeMillis());
                builder.setSmallIcon(R.drawable.ic_notification_badge).setContentText(context.getString(R.string.content_notify_openDetail));
                // Ongoing and without auto-cancel, so the user cannot swipe it away; it stays
                // until something cancels id + 30000011.
                builder.setOngoing(true);
                if (drawable != null && drawable instanceof BitmapDrawable) {
                    builder.setLargeIcon(((BitmapDrawable) drawable).getBitmap());
                }
                Notification notification = builder.build();
                // The content intent is assigned on the built Notification rather than through the
                // builder, and it opens the download history.
                notification.contentIntent = JumpProcessReceiver.getJumpPendingIntentByRes(context, R.string.jump_type_downloadHistory, "RootInstalling");
                // The offset keeps this apart from the success notification for the same id: e.g.
                // id 7 gives 30000018 here and 20000019 in showRootInstallSuccessNotification.
                notificationManager.notify(id + 30000011, notification);
            }
        } catch (Throwable e) {
            MobclickAgent.reportError(context, "showRootInstallingNotification \n" + e.toString());
        }
    }

    /**
     * root安装成功的通知
     *
     * @param id
     * @param name
     */
    public final void showRootInstallSuccessNotification(final int id, final String name) {
        StatFactory.createDurationEvent("Notification").setSubType("RootInstallSuccess").submit(context);
        try {
            NotificationCompat.Builder builder;
            // Unlike the installing notification, name here is an installed package name, not a
            // file path.
            AppInfo appInfo = PackageUtil.getInstalledAppInfo(context, name);
            Drawable drawable = PackageUtil.getAppIcon(context, name);
            // Without an icon the method returns before posting anything.
            if (drawable != null) {
                builder = new NotificationCompat.Builder(context).setContentTitle(appInfo.appName + context.getString(R.string.text_installSuccess));
                if (drawable instanceof BitmapDrawable) {
                    builder.setLargeIcon(((BitmapDrawable) drawable).getBitmap());
                }
            } else {
                return;
            }

            Notification notification = builder.setContentText(context.getString(R.string.text_openApp)).setSmallIcon(R.drawable.ic_notification_badge).build();
            // Auto-cancel is set as a flag on the built Notification, so a tap both fires the
            // intent and removes the notification.
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            notification.contentIntent = JumpProcessReceiver.getRootInstallSuccessIntent(context, name);
            notificationManager.notify(id + 20000012, notification);
        } catch (Throwable e) {
            MobclickAgent.reportError(context, "showRootInstallSuccessNotification \n" + e.toString());
        }
    }

    /**
     * 自动安装失败的提醒
     *
     * @param nid
     * @param pkg
     */
    public final void showRootInstallErrorNotification(final int nid, final String pkg) {
        StatFactory.createDurationEvent("Notification").setSubType("RootInstallFailed").submit(context);
        try {
            // pkg is used as an APK file path, in the same way as name in
            // showRootInstallingNotification.
            AppInfo info = PackageUtil.getApkInfo(context, new File(pkg));
            Drawable drawable = PackageUtil.getArchiveIcon(context, pkg);
            if (info != null && drawable != null) {
                NotificationCompat.Builder builder = new NotificationCompat.Builder(context).setContentTitle(info.appName + context.getString(R.string.auto_install_fail_title));
                if (drawable instanceof BitmapDrawable) {
                    builder.setLargeIcon(((BitmapDrawable) drawable).getBitmap());
                }
                Notification notification = builder.setContentText(context.getResources().getString(R.string.msg_auto_install_fail)).setSubText("by").setSmallIcon(R.drawable.ic_notification_badge).build();
                notification.flags |= Notification.FLAG_AUTO_CANCEL;
                notification.contentIntent = JumpProcessReceiver.getRootInstallFailedIntent(context, pkg);
                // nid is used as given, with no offset, unlike the other root-install
                // notifications.
                notificationManager.notify(nid, notification);
            }
        } catch (Throwable e) {
            MobclickAgent.reportError(context, "showRootInstallErrorNotification \n" + e.toString());
        }
    }

    /**
     * Posts or refreshes an ongoing progress notification for unpacking an XPK file; calling again
     * with the same notifyId updates it in place. No exception is caught here.
     */
    public final void showXpkDecompressingNotification(final int notifyId, final String packageName, long position, long length, XpkInstallTask.Status status) {
        if (length > position) length = position;
        PendingIntent intent = JumpProcessReceiver.getJumpPendingIntentByRes(context, R.string.jump_type_downloadHistory, "XpkDecompressing");
        // Text with the formatted progress appears only while the status is DECOMPRESSING; any
        // other status leaves the content text null while the progress bar still shows.
        String decompressingText = (status == XpkInstallTask.Status.DECOMPRESSING ? (context.getString(R.string.text_decompressing) + InstallProgressUpdater.formatProgress(position, length)) : null);
        // Progress is given in KiB so that byte counts fit in an int; e.g. 2,048,000 bytes become
        // 2000.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context).setContentTitle(packageName).setContentText(decompressingText)
                .setSmallIcon(R.drawable.ic_notification_badge).setTicker(packageName + context.getString(R.string.text_decompressing))
                .setProgress((int) (position / 1024), (int) (length / 1024), false);
        builder.setOngoing(true);
        builder.setWhen(System.currentTimeMillis()).setContentIntent(intent);
        notificationManager.notify(notifyId, builder.build());
    }

    /**
     * Posts or updates the ongoing download notification for notifyId from a DownloadStats
     * snapshot; no exception is caught here.
     */
    public final void showAppDownloadingNotification(final int notifyId, final DownloadStats downloadStats) {
        // A non-null ownerId selects the system warning icon in place of the download icon.
        final boolean noFreeSpace = downloadStats.ownerId != null;
        int icon = noFreeSpace ? android.R.drawable.stat_sys_warning : android.R.drawable.stat_sys_download;
        PendingIntent intent = JumpProcessReceiver.getJumpPendingIntentByRes(context, R.string.jump_type_downloadHistory, "AppDownloading");

        // titles must hold at least one entry; the first one is the title and, after the download
        // label, also the ticker.
        StringBuilder contentBuilder = new StringBuilder(downloadStats.titles[0]);
        // While currentBytes is 0 the "waiting" text is shown instead of a progress figure.
        String progressText = downloadStats.currentBytes == 0 ? context.getString(R.string.text_waiting) : (context.getString(R.string.text_downloaded) + DownloadNotifier.formatProgress(downloadStats.totalBytes, downloadStats.currentBytes));

        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);
        final int progressMax = 100;
        // The multiplication is done in long before the cast; e.g. currentBytes 250 over totalBytes
        // 1000 gives 25 of 100.
        int progress = (int) ((downloadStats.currentBytes * progressMax) / downloadStats.totalBytes);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context).setTicker(context.getString(R.string.text_download) + downloadStats.titles[0]);
        builder.setLargeIcon(bitmap);
        // A totalBytes of -1 makes the bar indeterminate, and using firstShownTime as the when
        // keeps the displayed time fixed across refreshes.
        builder.setSmallIcon(icon).setSubText(downloadStats.speedText).setContentTitle(contentBuilder).setContentText(progressText)
                .setProgress(progressMax, progress, downloadStats.totalBytes == -1).setWhen(downloadStats.firstShownTime);
        builder.setContentIntent(intent);
        // Ongoing, so the user cannot dismiss it while the download runs.
        builder.setOngoing(true);
        notificationManager.notify(notifyId, builder.build());
    }


    public final void showMultiAppUpdateNotification(UpdateNotice notice, List<TaskRecord> list) {
        StatFactory.createDurationEvent("Notification").setSubType("MultiAppUpdate").setUnfoldIds(new int[]{notice.id}).submit(context);
        try {
            FileRecord fileRecord = new FileRecord();
            fileRecord.ticker = notice.notifyDescription;
            // 65537 is the id used by the multi, single, import and like update notices alike, so
            // each replaces whichever of them is showing.
            fileRecord.notifyId = 65537;

            CharSequence time = DateFormat.format(dateFormat, System.currentTimeMillis());

            RemoteViews contentViews = new RemoteViews("com.syrimex.market", R.layout.notification_update_content_layout);
            contentViews.setImageViewBitmap(R.id.content_lefticon, BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher));
            contentViews.setTextViewText(R.id.n_title, notice.notifyTitle);
            contentViews.setTextViewText(R.id.n_description, notice.notifyDescription);
            contentViews.setTextViewText(R.id.n_time, time);
            // Only the first three records get an icon slot, icon0 to icon2; a record with a null
            // id, or whose icon is not a BitmapDrawable, leaves its slot at the layout's own
            // visibility.
            if (list.size() > 0) {
                TaskRecord record0 = list.get(0);
                if (record0.id != null) {
                    Drawable drawable0 = PackageUtil.getAppIcon(context, record0.id);
                    if (drawable0 instanceof BitmapDrawable) {
                        contentViews.setImageViewBitmap(R.id.icon0, ((BitmapDrawable) drawable0).getBitmap());
                        contentViews.setViewVisibility(R.id.icon0, View.VISIBLE);
                    }
                }
            }
            if (list.size() >= 2) {
                TaskRecord record1 = list.get(1);
                if (record1.id != null) {
                    Drawable drawable1 = PackageUtil.getAppIcon(context, record1.id);
                    if (drawable1 instanceof BitmapDrawable) {
                        contentViews.setImageViewBitmap(R.id.icon1, ((BitmapDrawable) drawable1).getBitmap());
                        contentViews.setViewVisibility(R.id.icon1, View.VISIBLE);
                    }
                }
            }
            if (list.size() >= 3) {
                TaskRecord record2 = list.get(2);
                if (record2.id != null) {
                    Drawable drawable2 = PackageUtil.getAppIcon(context, record2.id);
                    if (drawable2 instanceof BitmapDrawable) {
                        contentViews.setImageViewBitmap(R.id.icon2, ((BitmapDrawable) drawable2).getBitmap());
                        contentViews.setViewVisibility(R.id.icon2, View.VISIBLE);
                    }
                }
            }

            PendingIntent intent = JumpProcessReceiver.getJumpPendingIntent(context, notice.actionUrl, "MultiAppUpdate", notice.id);
            // Passing null for the expanded view leaves this notification with only the collapsed
            // layout.
            updateNotification(fileRecord, contentViews, null, intent);
        } catch (Throwable e) {
            MobclickAgent.reportError(context, "showUpdateNotification -- more \n" + e.toString());
        }
    }

    public final void showSingleAppUpdateNotification(UpdateNotice notice, TaskRecord record) {
        StatFactory.createDurationEvent("Notification").setSubType("SingleAppUpdate").setUnfoldIds(new int[]{notice.id}).submit(context);
        try {
            FileRecord fileRecord = new FileRecord();
            // The template receives the record name, and the result serves as both the title and
            // the ticker.
            fileRecord.title = String.format(context.getString(R.string.notification_updateone_title), record.name);
            fileRecord.ticker = fileRecord.title;
            fileRecord.content = context.getString(R.string.cotent_updateNotify);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(context).setAutoCancel(true);
            builder.setTicker(fileRecord.ticker).setSmallIcon(R.drawable.ic_notification_badge)
                    .setContentTitle(fileRecord.title).setContentText(fileRecord.content);
            builder.setOngoing(false);

            builder.setWhen(System.currentTimeMillis());
            builder.setContentIntent(JumpProcessReceiver.getJumpPendingIntent(context, notice.actionUrl, "SingleAppUpdate", notice.id));
            //Update button on Notification
            PendingIntent intent1 = JumpProcessReceiver.getJumpPendingIntent(context, notice.actionUrl + "&do=updateall", "SingleAppUpdate", notice.id);
            // The button reuses the notice URL with &do=updateall appended, so actionUrl must
            // already carry a query string; icon 0 gives the button no icon.
            builder.addAction(0, context.getString(R.string.text_update), intent1);

            Drawable drawable = PackageUtil.getAppIcon(context, record.id);
            if (drawable instanceof BitmapDrawable) {
                builder.setLargeIcon(((BitmapDrawable) drawable).getBitmap());
            }
            // BigTextStyle lets the full content text show when the notification is expanded.
            NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
            style.bigText(fileRecord.content);
            builder.setStyle(style);

            // Posted directly rather than through updateNotification, under the shared update id
            // 65537.
            notificationManager.notify(65537, builder.build());
        } catch (Throwable e) {
            MobclickAgent.reportError(context, "showUpdateNotification -- one \n" + e.toString());
        }
    }

    public final void showImportAppUpdateNotification(UpdateNotice notice) {
        StatFactory.createDurationEvent("Notification").setSubType("ImportAppUpdate").setUnfoldIds(new int[]{notice.id}).submit(context);
        try {
            // When the notice lists no apps, nothing is cancelled or posted, though the statistics
            // event has already been recorded.
            if (notice.updateApps == null || notice.updateApps.size() == 0)
                return;
            // Clears the current holder of id 65537 before the icon lookup; the new notification
            // is later posted under that same id.
            cancelNotification(65537);
            // The category field of the first listed app is used as the package name, both for the
            // icon and for the jump URL.
            String packageName = notice.updateApps.get(0).category;

            Drawable drawable = PackageUtil.getAppIcon(context, packageName);
            Bitmap icon;
            if (drawable instanceof BitmapDrawable) {
                icon = ((BitmapDrawable) drawable).getBitmap();
            } else {
                icon = null;
            }
            // Only an installed app with a bitmap icon gets a notification; otherwise the method
            // returns here.
            if (icon == null) {
                return;
            }

            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.notification_important_app_layout);
            views.setImageViewBitmap(R.id.content_lefticon, icon);
            views.setTextViewText(R.id.n_title, notice.notifyTitle);
            views.setTextViewText(R.id.n_content, notice.notifyDescription);

            // The package name is appended to the notice URL as a packagename parameter.
            PendingIntent intent = JumpProcessReceiver.getJumpPendingIntent(context, notice.actionUrl + "&packagename=" + packageName, "ImportAppUpdate", notice.id);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context).setContent(views);
            builder.setContentIntent(intent);
            builder.setAutoCancel(true).setTicker(notice.notifyDescription);
            builder.setOngoing(false);
            Notification notification = builder.setSmallIcon(R.drawable.ic_notification_badge).setWhen(System.currentTimeMillis()).build();
            notificationManager.notify(65537, notification);
        } catch (Throwable e) {
            MobclickAgent.reportError(context, "showImportUpdateNotification\n" + e.toString());
        }
    }

    /**
     * 收藏的应用更新的通知
     *
     * @param notice
     */
    public final void showLikeAppUpdateNotification(UpdateNotice notice) {
        StatFactory.createDurationEvent("Notification").setSubType("LikeAppUpdate").setUnfoldIds(new int[]{notice.id}).submit(context);
        try {
            if (null == notice.updateApps || notice.updateApps.size() == 0) {
                return;
            }
            cancelNotification(65537);
            String packageName = notice.updateApps.get(0).category;

            Drawable label = PackageUtil.getAppIcon(context, packageName);
            Bitmap icon;
            if (label instanceof BitmapDrawable) {
                icon = ((BitmapDrawable) label).getBitmap();
            } else {
                icon = null;
            }

            if (icon == null) {
                return;
            }
            // Same flow as showImportAppUpdateNotification, but with a layout that also shows the
            // time, posted through updateNotification instead of directly.
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.notification_favorite_app_update_notification);
            views.setImageViewBitmap(R.id.content_lefticon, icon);
            views.setTextViewText(R.id.n_title, notice.notifyTitle);
            views.setTextViewText(R.id.n_content, notice.notifyDescription);
            views.setTextViewText(R.id.n_time, DateFormat.format(dateFormat, System.currentTimeMillis()));

            FileRecord record = new FileRecord();
            // The ticker is the title here, while the import variant uses the description.
            record.ticker = notice.notifyTitle;
            record.notifyId = 65537;

            PendingIntent intent = JumpProcessReceiver.getJumpPendingIntent(context, notice.actionUrl + "&packagename=" + packageName, "LikeAppUpdate", notice.id);
            updateNotification(record, views, null, intent);
        } catch (Throwable e) {
            MobclickAgent.reportError(context, "showFavoriteUpdateNotification\n" + e.toString());
        }
    }

    /**
     * 评论回复通知，所有图片加载结束后显示
     *
     * @param comment 标题
     * @param title   描述
     * @param imgUrls 要加载的图片url
     */
    public void showMultiplyReplyNotification(final String comment, final String title, final List<String> imgUrls) {
        // Bitmaps are appended in the order loads complete, not in the order of imgUrls, and
        // failed or cancelled loads add nothing.
        final List<Bitmap> bitmaps = new ArrayList<>();
        // Counts every finished load, whether completed, cancelled or failed, and the notification
        // is posted once it reaches imgUrls.size(); an empty list starts no loads, so nothing is
        // posted.
        final AtomicInteger loadCount = new AtomicInteger(0);
        for (int i = 0; i < imgUrls.size(); i++) {
            // Fixed id for reply notifications, so a new reply replaces the previous one; praise
            // notifications use 12423215 and can show alongside.
            int notifyId = 12423214;
            Sketch.with(context).load(imgUrls.get(i), new LoadListener() {
                @Override
                public void onCompleted(me.evdanor.sketch.request.LoadResult callback) {
                    bitmaps.add(BitmapUtils.transform(callback.bitmap));
                    loadCount.incrementAndGet();
                    // The load that brings the count up to the list size posts the notification,
                    // e.g. whichever of three loads finishes third.
                    if (loadCount.intValue() >= imgUrls.size()) {
                        showReplyCommentNotification();
                    }
                }

                @Override
                public void onCanceled(CancelCause cause) {
                    // Cancelled loads still count, so a missing image does not stop the
                    // notification from showing.
                    loadCount.incrementAndGet();
                    if (loadCount.intValue() >= imgUrls.size()) {
                        showReplyCommentNotification();
                    }
                }

                @Override
                public void onError(ErrorCause cause) {
                    loadCount.incrementAndGet();
                    if (loadCount.intValue() >= imgUrls.size()) {
                        showReplyCommentNotification();
                    }
                }

                @Override
                public void onStarted() {
                }

                // Builds the reply notification from the shared bitmaps list; it is reached only
                // from the callback that completes the count.
                private void showReplyCommentNotification() {
                    StatFactory.createDurationEvent("Notification").setSubType("ReplyComment").submit(context);
                    try {
                        FileRecord fileRecord = new FileRecord();
                        fileRecord.ticker = comment + title;
                        fileRecord.notifyId = notifyId;

                        CharSequence time = DateFormat.format(dateFormat, System.currentTimeMillis());

                        RemoteViews contentViews = new RemoteViews("com.syrimex.market", R.layout.notification_update_content_layout);
                        contentViews.setImageViewBitmap(R.id.content_lefticon, BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher));
                        contentViews.setTextViewText(R.id.n_title, comment);
                        contentViews.setTextViewText(R.id.n_description, title);
                        contentViews.setTextViewText(R.id.n_time, time);

                        // At most three images are shown, one per slot, and null bitmaps are
                        // skipped.
                        if (bitmaps.size() > 0 && bitmaps.get(0) != null) {
                            contentViews.setImageViewBitmap(R.id.icon0, bitmaps.get(0));
                            contentViews.setViewVisibility(R.id.icon0, View.VISIBLE);
                        }
                        if (bitmaps.size() >= 2 && bitmaps.get(1) != null) {
                            contentViews.setImageViewBitmap(R.id.icon1, bitmaps.get(1));
                            contentViews.setViewVisibility(R.id.icon1, View.VISIBLE);
                        }
                        if (bitmaps.size() >= 3 && bitmaps.get(2) != null) {
                            contentViews.setImageViewBitmap(R.id.icon2, bitmaps.get(2));
                            contentViews.setViewVisibility(R.id.icon2, View.VISIBLE);
                        }

                        // Tapping opens the list of received comments.
                        PendingIntent intent = JumpProcessReceiver.getJumpPendingIntentByRes(context, R.string.jump_type_myReceiveCommentList, "ReplyComment");
                        updateNotification(fileRecord, contentViews, null, intent);
                    } catch (Throwable e) {
                        MobclickAgent.reportError(context, "showMultiplyReply\n" + e.toString());
                    }
                }
            }).setRequestLevel(RequestLevel.NET).start();
        }
    }

    /**
     * 评论点赞通知，所有图片加载结束后显示
     *
     * @param comment 标题
     * @param title   描述
     * @param imgUrls 要加载的图片url
     */
    public void showMultiplyPraiseNotification(final String comment, final String title, final List<String> imgUrls) {
        // Mirrors showMultiplyReplyNotification with its own id and a jump to the received-praise
        // list; the same counting and completion-order rules apply.
        final List<Bitmap> bitmaps = new ArrayList<>();
        final AtomicInteger loadCount = new AtomicInteger(0);
        for (int i = 0; i < imgUrls.size(); i++) {
            // Distinct from the reply id, so a praise notification and a reply notification can
            // show at the same time.
            int notifyId = 12423215;
            Sketch.with(context).load(imgUrls.get(i), new LoadListener() {
                @Override
                public void onCompleted(final me.evdanor.sketch.request.LoadResult callback) {
                    bitmaps.add(BitmapUtils.transform(callback.bitmap));
                    loadCount.incrementAndGet();
                    if (loadCount.intValue() >= imgUrls.size()) {
                        showPraiseCommentNotification();
                    }
                }

                @Override
                public void onCanceled(CancelCause cause) {
                    loadCount.incrementAndGet();
                    if (loadCount.intValue() >= imgUrls.size()) {
                        showPraiseCommentNotification();
                    }
                }

                @Override
                public void onError(ErrorCause cause) {
                    loadCount.incrementAndGet();
                    if (loadCount.intValue() >= imgUrls.size()) {
                        showPraiseCommentNotification();
                    }
                }

                @Override
                public void onStarted() {

                }

                // Uses the same layout as the reply notification; only the statistics subtype,
                // jump target and error label differ.
                private void showPraiseCommentNotification() {
                    StatFactory.createDurationEvent("Notification").setSubType("PraiseComment").submit(context);
                    try {
                        FileRecord fileRecord = new FileRecord();
                        fileRecord.ticker = comment + title;
                        fileRecord.notifyId = notifyId;

                        RemoteViews contentViews = new RemoteViews("com.syrimex.market", R.layout.notification_update_content_layout);
                        contentViews.setImageViewBitmap(R.id.content_lefticon, BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher));
                        contentViews.setTextViewText(R.id.n_title, comment);
                        contentViews.setTextViewText(R.id.n_description, title);
                        contentViews.setTextViewText(R.id.n_time, DateFormat.format(dateFormat, System.currentTimeMillis()));
                        if (bitmaps.size() > 0 && bitmaps.get(0) != null) {
                            contentViews.setImageViewBitmap(R.id.icon0, bitmaps.get(0));
                            contentViews.setViewVisibility(R.id.icon0, View.VISIBLE);
                        }
                        if (bitmaps.size() >= 2 && bitmaps.get(1) != null) {
                            contentViews.setImageViewBitmap(R.id.icon1, bitmaps.get(1));
                            contentViews.setViewVisibility(R.id.icon1, View.VISIBLE);
                        }
                        if (bitmaps.size() >= 3 && bitmaps.get(2) != null) {
                            contentViews.setImageViewBitmap(R.id.icon2, bitmaps.get(2));
                            contentViews.setViewVisibility(R.id.icon2, View.VISIBLE);
                        }

                        // Tapping opens the list of received praises.
                        PendingIntent intent = JumpProcessReceiver.getJumpPendingIntentByRes(context, R.string.jump_type_myReceivePraiseList, "PraiseComment");
                        updateNotification(fileRecord, contentViews, null, intent);
                    } catch (Throwable e) {
                        MobclickAgent.reportError(context, "showMultiplyPraise\n" + e.toString());
                    }
                }
            }).setRequestLevel(RequestLevel.NET).start();
        }
    }

}
