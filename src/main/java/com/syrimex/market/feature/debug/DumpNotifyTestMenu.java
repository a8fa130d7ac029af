/*
 * Offers three debug choices that each post a sample notification for item id 414823, with a jump
 * target built from R.string.jump_type_appsetList. The first sends a "NormalDump" stat event, then
 * builds and posts the notification itself with NotificationCompat. The second and third start a
 * Sketch image load and hand their SimpleItem to SmallIconLoadCallback or BigImageLoadCallback. In
 * these SimpleItems the iconUrl field carries the message text and desc carries the image address.
 */
package com.syrimex.market.feature.debug;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;

import com.syrimex.market.R;
import com.syrimex.market.jump.JumpAction;
import com.syrimex.market.jump.JumpProcessReceiver;
import com.syrimex.market.log.StatFactory;
import com.syrimex.market.model.SimpleItem;
import com.syrimex.market.notification.BigImageLoadCallback;
import com.syrimex.market.notification.NotificationHelper;
import com.syrimex.market.notification.SmallIconLoadCallback;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import me.evdanor.sketch.Sketch;
import me.evdanor.sketch.request.RequestLevel;

/**
 * Dump 通知测试
 */
public final class DumpNotifyTestMenu extends ChoiceMenuItem {
    public DumpNotifyTestMenu(Activity activity) {
        super(activity);
    }

    @Override
    protected void addItems(List<ChoiceEntry> choiceEntries) {
        choiceEntries.add(new ChoiceEntry("显示只能自定义标题和内容的通知", new ChoiceAction() {
            @Override
            public void perform(Activity context) {
                SimpleItem simpleItem = new SimpleItem();
                simpleItem.id = 414823;
                // The jump URI is built from the jump type string with two null arguments and kept
                // as text, because SimpleItem.url is set from toString.
                simpleItem.url = new JumpAction(context.getString(R.string.jump_type_appsetList)).toUri(context, null, null).toString();
                simpleItem.name = "通知测试";
                simpleItem.iconUrl = "这是一个只能定义标题、内容和跳转 URI 的通知";
                NotificationHelper notificationHelper = NotificationHelper.getInstance(context);
                // The stat event is sent before any notification is built, so it is recorded even
                // if building or posting below fails.
                StatFactory.event("Notification").type("NormalDump").ids(new int[]{simpleItem.id})
                        .send(notificationHelper.context);
                // Any Throwable from building or posting is caught and reported to MobclickAgent
                // under the label "showDefaultForceTaskNotification", so a failure inside this
                // block does not propagate to the menu.
                try {
                    NotificationCompat.Builder builder = new NotificationCompat.Builder(notificationHelper.context).setAutoCancel(true);
                    builder.setOngoing(false);
                    // NotificationCompat.Builder setters return the same builder, so builder,
                    // timedBuilder and contentBuilder all refer to one object.
                    NotificationCompat.Builder timedBuilder = builder.setWhen(System.currentTimeMillis());
                    // The large icon is the launcher drawable decoded from resources, and the
                    // item's text serves as both ticker and content text.
                    timedBuilder.setLargeIcon(BitmapFactory.decodeResource(notificationHelper.context.getResources(), R.drawable.ic_launcher));
                    NotificationCompat.Builder contentBuilder = timedBuilder.setSmallIcon(R.drawable.ic_notification_badge)
                            .setTicker(simpleItem.iconUrl).setContentTitle(simpleItem.name).setContentText(simpleItem.iconUrl);
                    contentBuilder.setContentIntent(JumpProcessReceiver.getJumpPendingIntent(notificationHelper.context, simpleItem.url, "NormalDump", simpleItem.id));
                    // Posted with the item id, so posting again with the same id replaces the
                    // earlier notification instead of adding another one.
                    notificationHelper.notificationManager.notify(simpleItem.id, contentBuilder.build());
                } catch (Throwable e) {
                    MobclickAgent.reportError(notificationHelper.context, "showDefaultForceTaskNotification \n" + e.toString());
                }
            }
        }));
        choiceEntries.add(new ChoiceEntry("显示还能自定义大图标的通知", new ChoiceAction() {
            @Override
            public void perform(Activity context) {
                SimpleItem simpleItem = new SimpleItem();
                simpleItem.id = 414823;
                // Same id and jump target as the first test; only the text and the desc image
                // address differ.
                simpleItem.url = new JumpAction(context.getString(R.string.jump_type_appsetList)).toUri(context, null, null).toString();
                simpleItem.name = "通知测试";
                simpleItem.iconUrl = "这是还能自定义大图标的通知";
                simpleItem.desc = "http://static.appimages.example/icon/128/2947377.png";
                NotificationHelper notificationHelper = NotificationHelper.getInstance(context);
                // 先加载大图标，加载完成后再显示通知
                Sketch.with(notificationHelper.context).load(simpleItem.desc,
                        new SmallIconLoadCallback(notificationHelper, simpleItem)).setRequestLevel(RequestLevel.NET).start();
            }
        }));
        choiceEntries.add(new ChoiceEntry("显示大图片通知", new ChoiceAction() {
            @Override
            public void perform(Activity context) {
                SimpleItem simpleItem = new SimpleItem();
                simpleItem.id = 414823;
                simpleItem.url = new JumpAction(context.getString(R.string.jump_type_appsetList)).toUri(context, null, null).toString();
                simpleItem.name = "通知测试";
                simpleItem.iconUrl = "这是一个大图片通知";
                simpleItem.desc = "http://img.appimages.example/berry/1_1479695919692.jpg";
                // As with the icon test, posting happens in BigImageLoadCallback once
                // the image request finishes.
                NotificationHelper notificationHelper = NotificationHelper.getInstance(context);
                // 先加载大图片，加载完成后再显示通知
                Sketch.with(notificationHelper.context).load(simpleItem.desc,
                        new BigImageLoadCallback(notificationHelper, simpleItem)).setRequestLevel(RequestLevel.NET).start();
            }
        }));
    }

    @Override
    public String getTitle() {
        return "Dump 通知测试";
    }

    @Override
    public CharSequence getDescription() {
        return null;
    }
}
