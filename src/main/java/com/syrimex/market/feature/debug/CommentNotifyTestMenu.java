/*
 * Offers three debug choices that post sample comment notifications through NotificationHelper.
 * For the first, Sketch fetches an image and SquareCommentLoadCallback then receives the title and
 * text. The reply and praise choices pass a fixed list of three avatar addresses, a title and a
 * text straight to the helper. Each ChoiceAction runs with the Activity handed to perform, and the
 * helper is looked up from that Activity on every click.
 */
package com.syrimex.market.feature.debug;

import android.app.Activity;

import com.syrimex.market.notification.NotificationHelper;
import com.syrimex.market.notification.SquareCommentLoadCallback;

import java.util.ArrayList;
import java.util.List;

import me.evdanor.sketch.Sketch;
import me.evdanor.sketch.request.RequestLevel;

/**
 * 通知：评论上墙、回复、被赞等测试
 */
public final class CommentNotifyTestMenu extends ChoiceMenuItem {
    public CommentNotifyTestMenu(Activity activity) {
        super(activity);
    }

    @Override
    protected void addItems(List<ChoiceEntry> choiceEntries) {
        choiceEntries.add(new ChoiceEntry("显示评论上墙通知", new ChoiceAction() {
            @Override
            public void perform(Activity context) {
                // The Sketch request is built on the helper's stored context rather than on the
                // clicked Activity.
                NotificationHelper notificationHelper = NotificationHelper.getInstance(context);
                // 先加载图片，加载完成后再显示通知
                Sketch.with(notificationHelper.context)
                        .load("http://easyread.ph.126.net/m01ZnaivFu8yR-lVjO62vg==/7917012585080905357.jpg",
                        new SquareCommentLoadCallback(notificationHelper, "您有评论上墙了",
                        "你的评论上墙了")).setRequestLevel(RequestLevel.NET).start();
            }
        }));
        choiceEntries.add(new ChoiceEntry("显示评论被回复通知", new ChoiceAction() {
            @Override
            public void perform(Activity context) {
                // A fresh list is built on each click; the "5" in the text is fixed wording and is
                // not derived from the three addresses in the list.
                List<String> icons = new ArrayList<>();
                icons.add("http://pic.qiushibaike.com/system/avtnew/3184/31840564/medium/20160525181122.jpg");
                icons.add("http://pic.qiushibaike.com/system/avtnew/2779/27797116/medium/20160113034424.jpg");
                icons.add("http://pic.qiushibaike.com/system/avtnew/1031/10315281/medium/20160417095914.jpg");
                NotificationHelper.getInstance(context).showMultiplyReplyNotification("有人回复了您的评论","等5人回复了您的评论",icons);
            }
        }));
        choiceEntries.add(new ChoiceEntry("显示评论被赞通知", new ChoiceAction() {
            @Override
            public void perform(Activity context) {
                // Same three avatar addresses as the reply test, here paired with the praise title
                // and text.
                List<String> icons = new ArrayList<>();
                icons.add("http://pic.qiushibaike.com/system/avtnew/3184/31840564/medium/20160525181122.jpg");
                icons.add("http://pic.qiushibaike.com/system/avtnew/2779/27797116/medium/20160113034424.jpg");
                icons.add("http://pic.qiushibaike.com/system/avtnew/1031/10315281/medium/20160417095914.jpg");
                NotificationHelper.getInstance(context).showMultiplyPraiseNotification("有人赞了您的评论","等5人赞了您的评论",icons);
            }
        }));
    }

    @Override
    public String getTitle() {
        return "评论通知测试";
    }

    @Override
    public CharSequence getDescription() {
        return null;
    }
}
