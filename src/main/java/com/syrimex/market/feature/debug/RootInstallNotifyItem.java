/*
 * Developer menu that fires the root-install and XPK-decompress notifications by hand with sample
 * data. Each of the five choice entries calls a NotificationHelper method. The installing and
 * failure entries take the most recent download record, the success entry finds an installed
 * non-system package, and the two XPK entries pass fixed values.
 */
package com.syrimex.market.feature.debug;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.syrimex.market.download.DownloadedRecord;
import com.syrimex.market.download.DownloadedRecordDao;
import com.syrimex.market.download.install.XpkInstallTask;
import com.syrimex.market.notification.NotificationHelper;
import com.syrimex.market.util.ToastUtils;

import java.util.List;

public final class RootInstallNotifyItem extends ChoiceMenuItem {

    public RootInstallNotifyItem(Activity activity) {
        super(activity);
    }

    @Override
    public final String getTitle() {
        return "APP 安装通知测试";
    }

    @Override
    public final CharSequence getDescription() {
        return null;
    }

    @Override
    protected final void addItems(List<ChoiceEntry> items) {
        items.add(new ChoiceEntry("显示 ROOT 安装中通知", new ChoiceAction() {
            @Override
            public final void perform(Activity activity) {
                // Uses the row id and file path of the latest download; with no download it only
                // shows a toast.
                DownloadedRecord record = DownloadedRecordDao.findLatest(activity);
                if (record == null) {
                    ToastUtils.show(activity, "请先下载一个 APP");
                    return;
                }
                NotificationHelper.getInstance(activity).showRootInstallingNotification(record.rowId, record.filePath);
            }
        }));
        items.add(new ChoiceEntry("显示 ROOT 安装成功通知", new ChoiceAction() {
            @Override
            public final void perform(Activity activity) {

                String packageName = null;

                List<PackageInfo> packageInfoList = activity.getPackageManager().getInstalledPackages(0);

                // Use the first app that is not a system app
                if (packageInfoList != null && packageInfoList.size() > 0) {
                    for (PackageInfo packageInfo : packageInfoList) {
                        // A package counts as non-system when the FLAG_SYSTEM bit is clear, so
                        // flags of 0x1 are skipped; the package manager's list order decides which
                        // package is found first.
                        if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                            packageName = packageInfo.packageName;
                            break;
                        }
                    }
                }

                if (packageName == null) {
                    ToastUtils.show(activity, "请先安装一个 APP");
                    return;
                }

                // The success call gets the fixed number 417824 rather than a download record id,
                // alongside the package name that was found.
                NotificationHelper.getInstance(activity).showRootInstallSuccessNotification(417824, packageName);
            }
        }));
        items.add(new ChoiceEntry("显示 ROOT 安装失败通知", new ChoiceAction() {
            @Override
            public final void perform(Activity activity) {
                DownloadedRecord record = DownloadedRecordDao.findLatest(activity);
                if (record == null) {
                    ToastUtils.show(activity, "请先下载一个 APP");
                    return;
                }
                NotificationHelper.getInstance(activity).showRootInstallErrorNotification(record.rowId, record.filePath);
            }
        }));
        items.add(new ChoiceEntry("显示 XKP 解压进度通知", new ChoiceAction() {
            @Override
            public final void perform(Activity activity) {
                NotificationHelper.getInstance(activity).showXpkDecompressingNotification(87990890, "愤怒的小鸟", 10000, 3000, XpkInstallTask.Status.DECOMPRESSING);
            }
        }));
        items.add(new ChoiceEntry("显示检查状态的 XK P解压进度通知", new ChoiceAction() {
            @Override
            public final void perform(Activity activity) {
                // Same fixed arguments as the previous entry; only the status differs, CHECKING
                // instead of DECOMPRESSING.
                NotificationHelper.getInstance(activity).showXpkDecompressingNotification(87990890, "愤怒的小鸟", 10000, 3000, XpkInstallTask.Status.CHECKING);
            }
        }));
    }
}
