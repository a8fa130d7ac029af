/*
 * Handles the auto-update broadcast by restarting downloads for auto-updatable apps, and
 * afterwards ends the app's process whenever no screen is visible. For the
 * "com.syrimex.market.ACTION_START_AUTO_UPDATE" action, and only while ScreenCounter reports a
 * visible screen, it walks the list from LocalAppDao.getAutoUpdatableApps. For each app it first
 * clears the non-wifi state of an unfinished provider task, then checks the DownloadCache entry
 * and the downloaded file. When either check fails, it queues a forced download through
 * DownloadManager2. The final visibility check runs for every action received, not just the
 * auto-update one.
 */
package com.syrimex.market.download;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Process;

import com.syrimex.market.AppInitializer;
import com.syrimex.market.mainui.ScreenCounter;

import java.io.File;
import java.util.ArrayList;

public class DownloadReceiver extends BroadcastReceiver {
    /**
     * Built on the first broadcast this receiver instance gets and kept for any later ones; the
     * rest of onReceive does not read it.
     */
    SystemBridge helper = null;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if(helper == null) {
            helper = new DownloadSystemImpl(
                    context);
        }
        if (action
                .equals("com.syrimex.market.ACTION_START_AUTO_UPDATE")) {
            // The whole auto-update pass is skipped unless a screen is visible; the process-kill
            // check below still runs either way.
            boolean b = ScreenCounter.isVisible();
            if (b) {
                DownloadManager2 localManager = DownloadManager2
                        .getInstance(context);

                // The resolver comes from the manager's own context, not the broadcast context, so
                // provider writes go through the same context the manager uses.
                ContentResolver cr = localManager.context.getContentResolver();

                Uri uri;
                if (cr != null) {
                    ArrayList<LocalAppInfo> list = LocalAppDao
                            .getAutoUpdatableApps(localManager.context);
                    if (list != null && list.size() > 0) {
                        for (LocalAppInfo item : list) {

                            // An existing provider task for this app only gets its wifi flag
                            // changed here; whether a new download is needed is decided separately
                            // below.
                            DownloadProviderRecord record = DownloadQuery
                                    .getTaskByPackage(localManager.context,
                                            item.toAppItem().category,
                                            item.toAppItem().categoryId);
                            // 判断任务是否存在
                            if (record != null) {
                                uri = DownloadProviderRecord
                                        .uriFor(record.id);
                                // 任务是否是非wifi环境下下载 下载是否完成
                                if (!record.autoDownloadInWifi
                                        && !DownloadProviderRecord
                                        .isFinished(record.status)) {

                                    // 重新设置
                                    DownloadManager2.setAutoDownloadInWifi(
                                            cr, uri, true);
                                }

                            }

                            // The cache entry and the file on disk are both loaded before the test
                            // below, because either one alone can show the download is unusable.
                            DownloadCache dc = DownloadCache.loadCache(
                                    localManager.context,
                                    item.toAppItem().category,
                                    item.toAppItem().categoryId);
                            File f = DownloadedRecordDao.getFile(
                                    localManager.context,
                                    item.toAppItem().category,
                                    item.toAppItem().categoryId);
                            // 下载是否完成
                            if (dc==null || dc.versionCode != item.toAppItem().categoryId
                                    || (!dc.state.isDownloadReady() && !dc.state
                                    .isDownloadSuccess()) || f == null
                                    || !f.exists()) {
                                // Reached when there is no cache, its versionCode differs from the
                                // item's categoryId, its state is neither ready nor success, or
                                // the file is null or missing; the item is marked for a forced,
                                // unpaused redownload before startDownload2 is called.
                                item.toAppItem().needsRedownload = true;
                                item.toAppItem().forceDownload = true;
                                item.toAppItem().downloadType = 2;

                                item.toAppItem().paused = false;
                                localManager
                                        .startDownload2(
                                                item.toAppItem());
                            }

                        }
                    }
                }
            }
        }
        // Scheduling the push alarm has to come before killProcess, because nothing in this method
        // runs after the process is killed.
        if (!ScreenCounter.isVisible()) {
            AppInitializer.schedulePushAlarm(context);
            Process
                    .killProcess(Process.myPid());
        }
    }
}
