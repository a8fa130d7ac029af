/*
 * Reacts to a finished image load by posting a comment notification that uses the loaded bitmap as
 * its large icon and the given title and content as its text. Tapping opens the square tab of the
 * user's sent-comment list. Every post uses the fixed id 8934792, so a newer comment notification
 * replaces the older one. Cancelled or failed loads post nothing.
 */
package com.syrimex.market.notification;

import android.support.v4.app.NotificationCompat;
import android.app.Notification;
import android.app.PendingIntent;
import android.os.Build;

import com.syrimex.market.R;
import com.syrimex.market.jump.JumpAction;
import com.syrimex.market.jump.JumpProcessReceiver;
import com.syrimex.market.log.StatFactory;
import com.umeng.analytics.MobclickAgent;

import me.evdanor.sketch.request.CancelCause;
import me.evdanor.sketch.request.ErrorCause;
import me.evdanor.sketch.request.LoadListener;
import me.evdanor.sketch.request.LoadResult;

/**
 * 广场评论通知的回调
 */
public final class SquareCommentLoadCallback implements LoadListener {

    private final NotificationHelper helper;
    private final int notifyId;
    private final String title;
    private final String content;

    public SquareCommentLoadCallback(NotificationHelper helper, String title, String content) {
        this.helper = helper;
        this.title = title;
        this.content = content;
        // Fixed rather than passed in, so all instances share one notification slot.
        this.notifyId = 8934792;
    }

    @Override
    public void onCompleted(LoadResult callback) {
        StatFactory.createDurationEvent("Notification").setSubType("SquareComment").submit(helper.context);
        try {
            FileRecord fileRecord = new FileRecord();
            // The ticker joins title and content with no separator between them.
            fileRecord.ticker = title + content;
            fileRecord.title = title;
            fileRecord.content = content;
            fileRecord.notifyId = notifyId;

            // 我的评论-》广场评论
            JumpAction jumpAction = new JumpAction(helper.context.getString(R.string.jump_type_mySendCommentList))
                    .addProp(helper.context.getString(R.string.jump_param_mySendCommentList_tab), helper.context.getString(R.string.jump_value_mySendCommentList_tab_square));
            // The jump action names the sent-comment list with its tab parameter set to the square
            // value, and its URI becomes the PendingIntent target.
            PendingIntent intent = JumpProcessReceiver.getJumpPendingIntentNoExtra(helper.context, jumpAction.toUri(helper.context, null, null).toString(), "SquareComment");

            NotificationCompat.Builder builder = new NotificationCompat.Builder(helper.context);
            // Both branches set the same fields; Jelly Bean and later also get BigTextStyle so the
            // full content shows when expanded.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                builder = builder.setAutoCancel(true);
                builder.setOngoing(false);
                builder = builder.setWhen(System.currentTimeMillis());
                builder.setLargeIcon(callback.bitmap);
                builder.setSmallIcon(R.drawable.ic_notification_badge)
                        .setTicker(fileRecord.ticker).setContentTitle(fileRecord.title).setContentText(fileRecord.content)
                        .setContentIntent(intent);

                NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
                style.bigText(fileRecord.content);
                builder.setStyle(style);
            } else {
                builder = builder.setAutoCancel(true);
                builder.setOngoing(false);
                builder = builder.setWhen(System.currentTimeMillis());
                builder.setLargeIcon(callback.bitmap);
                builder.setSmallIcon(R.drawable.ic_notification_badge)
                        .setTicker(fileRecord.ticker).setContentTitle(fileRecord.title).setContentText(fileRecord.content)
                        .setContentIntent(intent);
            }
            // fileRecord only carries the text and id here; it is not passed to
            // updateNotification.
            helper.notificationManager.notify(fileRecord.notifyId, builder.build());
        } catch (Throwable e) {
            // Errors are reported to the analytics service and swallowed, so the image loader
            // never sees them.
            MobclickAgent.reportError(helper.context, "showNewComments\n" + e.toString());
        }
    }

    @Override
    public void onCanceled(CancelCause cause) {
    }

    @Override
    public void onError(ErrorCause cause) {
    }

    @Override
    public void onStarted() {
    }
}
