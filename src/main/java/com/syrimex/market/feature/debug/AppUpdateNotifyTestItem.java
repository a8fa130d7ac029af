/*
 * Debug menu that fires each kind of app-update notification using apps already installed on the
 * device in place of real update data. addItems registers four choice entries. The single,
 * important and liked entries take one non-system app from findUserApp, while the multi-app entry
 * scans installed packages itself and keeps up to three. Each entry builds an UpdateNotice whose
 * actionUrl is a jump URI to the update list with push_type=forceMessage and source=test props,
 * then hands it to the NotificationHelper singleton. When no non-system app is found, a toast asks
 * the tester to install some apps and no notification is shown.
 */
package com.syrimex.market.feature.debug;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.syrimex.market.R;
import com.syrimex.market.jump.JumpAction;
import com.syrimex.market.model.AppInfo;
import com.syrimex.market.model.UpdateNotice;
import com.syrimex.market.notification.NotificationHelper;
import com.syrimex.market.notification.TaskRecord;
import com.syrimex.market.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用更新通知测试
 */
public final class AppUpdateNotifyTestItem extends ChoiceMenuItem {
    public AppUpdateNotifyTestItem(Activity hostActivity) {
        super(hostActivity);
    }

    @Override
    protected final void addItems(List<ChoiceEntry> dataList) {
        // Single-app case: the notice targets the first non-system app found and uses a fixed
        // one-app title.
        dataList.add(new ChoiceEntry("显示单个普通应用更新通知", new ChoiceAction() {
            @Override
            public final void perform(Activity activity) {
                // Null means no installed package lacks FLAG_SYSTEM, so there is nothing to build
                // a notice from.
                TaskRecord taskRecord = findUserApp(activity);
                if (taskRecord == null) {
                    ToastUtils.show(activity, "请先安装几个 APP");
                    return;
                }
                UpdateNotice updateNotice = new UpdateNotice();
                updateNotice.notifyTitle = "您有1款应用可更新";
                updateNotice.notifyDescription = "等可更新";
                // Jump URI to the update list, with push_type and source added as props; activity
                // is the context used to build the URI.
                updateNotice.actionUrl = new JumpAction(activity.getString(R.string.jump_type_updateList))
                        .addProp("push_type", "forceMessage")
                        .addProp("source", "test")
                        .toUri(activity, null, null).toString();

                NotificationHelper.getInstance(activity).showSingleAppUpdateNotification(updateNotice, taskRecord);
            }
        }));
        // Multi-app case: collects several apps itself instead of reusing findUserApp, which stops
        // at the first match.
        dataList.add(new ChoiceEntry("显示多个普通应用更新通知", new ChoiceAction() {
            @Override
            public final void perform(Activity activity) {
                // Created lazily, so it stays null when no user app is found; the check below
                // treats null and empty the same.
                List<TaskRecord> updateApps = null;
                PackageManager packageManager = activity.getPackageManager();
                // Flags 0 requests no extra package data; only the application label and package
                // name are used.
                List<PackageInfo> packageInfoList = packageManager.getInstalledPackages(0);
                if (packageInfoList != null && packageInfoList.size() > 0) {
                    for (PackageInfo packageInfo : packageInfoList) {
                        // A cleared FLAG_SYSTEM bit marks an app that is not a system app.
                        if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                            TaskRecord taskRecord = new TaskRecord();
                            taskRecord.name = packageInfo.applicationInfo.loadLabel(packageManager).toString();
                            taskRecord.id = packageInfo.packageName;
                            if (updateApps == null) {
                                updateApps = new ArrayList<>();
                            }
                            updateApps.add(taskRecord);

                            // Caps the list at three: with five user apps installed, only the
                            // first three in package-manager order are used.
                            if (updateApps.size() == 3) {
                                break;
                            }
                        }
                    }
                }

                if (updateApps == null || updateApps.size() == 0) {
                    ToastUtils.show(activity, "请先安装几个 APP");
                    return;
                }

                UpdateNotice updateNotice = new UpdateNotice();
                // Title count follows the list size, e.g. two user apps give 您有2款应用可更新.
                updateNotice.notifyTitle = "您有" + updateApps.size() + "款应用可更新";
                updateNotice.notifyDescription = "等可更新";
                updateNotice.actionUrl = new JumpAction(activity.getString(R.string.jump_type_updateList))
                        .addProp("push_type", "forceMessage")
                        .addProp("source", "test")
                        .toUri(activity, null, null).toString();

                NotificationHelper.getInstance(activity).showMultiAppUpdateNotification(updateNotice, updateApps);
            }
        }));
        // Important-app case: the target app travels inside updateNotice.updateApps instead of
        // being passed as a separate TaskRecord.
        dataList.add(new ChoiceEntry("显示重点应用更新通知", new ChoiceAction() {
            @Override
            public final void perform(Activity activity) {
                TaskRecord taskRecord = findUserApp(activity);
                if (taskRecord == null) {
                    ToastUtils.show(activity, "请先安装几个 APP");
                    return;
                }
                UpdateNotice updateNotice = new UpdateNotice();
                updateNotice.notifyTitle = taskRecord.name + "有更新了";
                updateNotice.notifyDescription = "已经有 500 万人升级了，你还在等什么！";
                updateNotice.actionUrl = new JumpAction(activity.getString(R.string.jump_type_updateList))
                        .addProp("push_type", "forceMessage")
                        .addProp("source", "test")
                        .toUri(activity, null, null).toString();

                // Only packageName is filled in, copied from the TaskRecord id, which findUserApp
                // sets to the package name.
                AppInfo importantApp = new AppInfo();
                importantApp.packageName = taskRecord.id;
                updateNotice.updateApps = new ArrayList<>();
                updateNotice.updateApps.add(importantApp);

                NotificationHelper.getInstance(activity).showImportAppUpdateNotification(updateNotice);
            }
        }));
        // Liked-app case: same shape as the important-app case, with its own title, description
        // and NotificationHelper method.
        dataList.add(new ChoiceEntry("显示喜欢的应用更新通知", new ChoiceAction() {
            @Override
            public final void perform(Activity activity) {
                TaskRecord taskRecord = findUserApp(activity);
                if (taskRecord == null) {
                    ToastUtils.show(activity, "请先安装几个 APP");
                    return;
                }
                UpdateNotice updateNotice = new UpdateNotice();
                updateNotice.notifyTitle = "您喜欢的" + taskRecord.name + "有更新了";
                updateNotice.notifyDescription = "速速升级，旧爱变新欢！";
                updateNotice.actionUrl = new JumpAction(activity.getString(R.string.jump_type_updateList))
                        .addProp("push_type", "forceMessage")
                        .addProp("source", "test")
                        .toUri(activity, null, null).toString();

                AppInfo likeApp = new AppInfo();
                likeApp.packageName = taskRecord.id;
                updateNotice.updateApps = new ArrayList<>();
                updateNotice.updateApps.add(likeApp);

                NotificationHelper.getInstance(activity).showLikeAppUpdateNotification(updateNotice);
            }
        }));
    }

    /**
     * Returns the first installed non-system package as a TaskRecord (label as name, package name
     * as id), or null if there is none; public static, so callers need no instance.
     */
    public static TaskRecord findUserApp(Context context) {
        PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> packageInfoList = packageManager.getInstalledPackages(0);
        // A null or empty package list falls through to the null result.
        if (packageInfoList != null && packageInfoList.size() > 0) {
            for (PackageInfo packageInfo : packageInfoList) {
                if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                    TaskRecord taskRecord = new TaskRecord();
                    taskRecord.name = packageInfo.applicationInfo.loadLabel(packageManager).toString();
                    taskRecord.id = packageInfo.packageName;
                    return taskRecord;
                }
            }
        }

        return null;
    }

    @Override
    public final String getTitle() {
        return "应用更新通知测试";
    }

    /**
     * Returns null: this menu has no description text.
     */
    @Override
    public final CharSequence getDescription() {
        return null;
    }

}
