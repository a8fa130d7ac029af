/*
 * Offers three debug choices that post download notifications through NotificationHelper. One
 * shows the mobile-network reminder and one shows a download-complete notice built from the newest
 * downloaded record. The third shows a downloading notice built from a hand-filled DownloadStats.
 * Each action gets the helper from the clicked Activity at the moment it runs.
 */
package com.syrimex.market.feature.debug;

import android.app.Activity;

import com.syrimex.market.R;
import com.syrimex.market.download.DownloadStats;
import com.syrimex.market.download.DownloadedRecord;
import com.syrimex.market.download.DownloadedRecordDao;
import com.syrimex.market.notification.NotificationHelper;
import com.syrimex.market.util.ToastUtils;

import java.util.List;

/**
 * 通知：APP下载通知测试
 */
public final class DownloadNotifyTestMenu extends ChoiceMenuItem {
    public DownloadNotifyTestMenu(Activity activity) {
        super(activity);
    }

    @Override
    protected void addItems(List<ChoiceEntry> choiceEntries) {
        choiceEntries.add(new ChoiceEntry("显示移动网络提醒通知", new ChoiceAction() {
            @Override
            public void perform(Activity context) {
                NotificationHelper.getInstance(context).showMobileNetworkNotification();
            }
        }));
        choiceEntries.add(new ChoiceEntry("显示下载完成通知", new ChoiceAction() {
            @Override
            public void perform(Activity context) {
                // With no downloaded record yet, the action only shows a toast and returns, so a
                // download must have been recorded before this test can post anything.
                DownloadedRecord downloadedRecord = DownloadedRecordDao.findLatest(context);
                if (downloadedRecord == null) {
                    ToastUtils.show(context, "请先下载一个 APP");
                    return;
                }
                // The record's row id is passed as the first argument, and toAppInfo is called
                // once each for the package name, the category and the category id.
                NotificationHelper.getInstance(context).showDownloadCompleteNotification(downloadedRecord.rowId,
                        downloadedRecord.toAppInfo().packageName, context.getString(R.string.click_to_install),
                        downloadedRecord.toAppInfo().category, downloadedRecord.toAppInfo().categoryId);
            }
        }));
        choiceEntries.add(new ChoiceEntry("显示下载中通知", new ChoiceAction() {
            @Override
            public void perform(Activity context) {
                // All values here are fixed samples; notifyId is both stored in the stats and
                // passed as the id argument, so repeated clicks use the same id.
                DownloadStats downloadStats = new DownloadStats();
                downloadStats.notifyId = 640209090;
                downloadStats.packageName = "com.tencent.reader";
                // extrasKey and iconUrl are left null, so this exercises the downloading
                // notification without those fields.
                downloadStats.extrasKey = null;
                downloadStats.iconUrl = null;
                downloadStats.accumulate("愤怒的小鸟", 30L, 100L);
                // Stamped with the click time, so each post starts from the current moment.
                downloadStats.firstShownTime = System.currentTimeMillis();
                downloadStats.speedText = "2M/s";
                NotificationHelper.getInstance(context).showAppDownloadingNotification(downloadStats.notifyId, downloadStats);
            }
        }));
    }

    @Override
    public String getTitle() {
        return "APP 下载通知测试";
    }

    @Override
    public CharSequence getDescription() {
        return null;
    }
}
