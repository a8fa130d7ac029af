/*
 * Reacts to a finished image load by posting a standard notification: the loaded bitmap is the
 * large icon, the item name is the title, and the item's iconUrl is both ticker and text. Each one
 * is posted under a new id taken from NotificationHelper.nextNotifyId, so successive items stack
 * instead of replacing each other. Cancelled or failed loads post nothing.
 */
package com.syrimex.market.notification;

import android.support.v4.app.NotificationCompat;
import android.app.Notification;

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
 * 强制显示小图标的回调
 */
public final class SmallIconLoadCallback implements LoadListener {

	private final NotificationHelper helper;
	private final SimpleItem item;

	public SmallIconLoadCallback(NotificationHelper helper, SimpleItem item) {
		this.helper = helper;
		this.item = item;
	}

	@Override
	public void onCompleted(LoadResult callback) {
        // Recorded before the try, so the event counts even if posting fails.
        StatFactory.createDurationEvent("Notification").setSubType("IconDump").setUnfoldIds(new int[]{item.id}).submit(helper.context);
		try {
			NotificationCompat.Builder builder = new NotificationCompat.Builder(helper.context);
			builder = builder.setAutoCancel(true);
			builder.setOngoing(false);
			builder = builder.setWhen(System.currentTimeMillis());
			builder.setLargeIcon(callback.bitmap);
			builder = builder.setSmallIcon(R.drawable.ic_notification_badge).setTicker(item.iconUrl)
					.setContentTitle(item.name).setContentText(item.iconUrl);

			builder.setContentIntent(JumpProcessReceiver.getJumpPendingIntent(helper.context, item.url, "IconDump", item.id));
			// Pre-increment: the first call uses 131073, one above the counter's starting value of
			// 131072.
			helper.notificationManager.notify(++NotificationHelper.nextNotifyId, builder.build());
		} catch (Throwable e) {
			MobclickAgent.reportError(helper.context, "showSmallIconFroceTaskNotification \n" + e.toString());
		}
	}

	@Override
	public void onCanceled(CancelCause cause) {}

	@Override
	public void onError(ErrorCause cause) {}

	@Override
	public void onStarted() {}
}
