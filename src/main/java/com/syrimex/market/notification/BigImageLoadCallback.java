/*
 * Reacts to a finished image load by posting a custom-layout notification that shows the loaded
 * bitmap as its background, next to the launcher icon, the item name and the current date in the
 * helper's pattern. A collapsed layout is always built, and an expanded one only on Jelly Bean or
 * later. Both go to NotificationHelper.updateNotification together with a PendingIntent for the
 * item's url. Cancelled and failed loads, and the start event, do nothing, so no notification
 * appears unless the bitmap arrives.
 */
package com.syrimex.market.notification;

import android.app.PendingIntent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.RemoteViews;

import com.syrimex.market.R;
import com.syrimex.market.jump.JumpProcessReceiver;
import com.syrimex.market.log.StatFactory;
import com.syrimex.market.model.SimpleItem;
import com.umeng.analytics.MobclickAgent;

import me.evdanor.sketch.request.CancelCause;
import me.evdanor.sketch.request.ErrorCause;
import me.evdanor.sketch.request.LoadListener;
import me.evdanor.sketch.request.LoadResult;

/**
 * 强制显示大图片的回调
 */
public final class BigImageLoadCallback implements LoadListener {

    private final NotificationHelper helper;
    private final SimpleItem item;

    public BigImageLoadCallback(NotificationHelper helper, SimpleItem item) {
        this.helper = helper;
        this.item = item;
    }

    @Override
    public void onCompleted(LoadResult callback) {
        // The statistics event is submitted before the try block, so it is counted even when
        // building or posting the notification then throws.
        StatFactory.createDurationEvent("Notification").setSubType("BigImageDump").setUnfoldIds(new int[]{item.id}).submit(helper.context);
        try {
            FileRecord fileRecord = new FileRecord();
            fileRecord.ticker = item.name;

            RemoteViews commonViews = new RemoteViews(helper.context.getPackageName(), R.layout.notification_big_picture_common);
            // The same loaded bitmap fills the background of both layouts; below Jelly Bean only
            // this collapsed one is shown.
            commonViews.setImageViewBitmap(R.id.imageview_notificationBigPictureCommon_backgroud, callback.bitmap);
            commonViews.setImageViewBitmap(R.id.imageview_notificationBigPictureCommon_icon, BitmapFactory.decodeResource(helper.context.getResources(), R.drawable.ic_launcher));
            commonViews.setTextViewText(R.id.textview_notificationBigPictureCommon_title, item.name);
            commonViews.setTextViewText(R.id.textview_notificationBigPictureCommon_time, DateFormat.format(helper.dateFormat, System.currentTimeMillis()));

            // Stays null below Jelly Bean, and updateNotification attaches an expanded view only
            // when it is non-null.
            RemoteViews largeViews = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                largeViews = new RemoteViews(helper.context.getPackageName(), R.layout.notification_big_picture_large);
                largeViews.setImageViewBitmap(R.id.imageview_notificationBigPictureLarge_background, callback.bitmap);
                largeViews.setImageViewBitmap(R.id.imageview_notificationBigPictureLarge_icon, BitmapFactory.decodeResource(helper.context.getResources(), R.drawable.ic_launcher));
                largeViews.setTextViewText(R.id.text_notificationBigPictureLarge_title, item.name);
                // The item's iconUrl text becomes the expanded body; when it is null or empty the
                // view is set to GONE so no blank text row is left.
                if (!TextUtils.isEmpty(item.iconUrl)) {
                    largeViews.setTextViewText(R.id.text_notificationBigPictureLarge_content, item.iconUrl);
                    largeViews.setViewVisibility(R.id.text_notificationBigPictureLarge_content, View.VISIBLE);
                } else {
                    largeViews.setViewVisibility(R.id.text_notificationBigPictureLarge_content, View.GONE);
                }
                largeViews.setTextViewText(R.id.textview_notificationBigPictureLarge_time, DateFormat.format(helper.dateFormat, System.currentTimeMillis()));
            }

            // Tapping opens the item's url through JumpProcessReceiver, tagged with the
            // BigImageDump source and the item id.
            PendingIntent intent = JumpProcessReceiver.getJumpPendingIntent(helper.context, item.url, "BigImageDump", item.id);
            // fileRecord.notifyId keeps the time-based id that FileRecord's constructor gives, so
            // each big-image notification gets its own id.
            helper.updateNotification(fileRecord, commonViews, largeViews, intent);
        } catch (Throwable e) {
            // Any failure is reported to the analytics service and swallowed, so nothing is thrown
            // back to the image loader.
            MobclickAgent.reportError(helper.context, "showBigIconForceTaskNotification \n" + e.toString());
        }
    }

    @Override
    public void onCanceled(CancelCause cause) {}

    @Override
    public void onError(ErrorCause cause) {}

    @Override
    public void onStarted() {}
}
