/*
 * Startup work run by AppInitializer.runInitTasks through the async task base class. It recovers
 * from an unclean exit and marks this run as unclean until stopBackgroundWork clears it. It then
 * schedules pushes, cleans download leftovers and loads local app info. Finally it queues an error
 * log upload and an optional DNS configuration request. All steps run in order within one
 * doInBackground call.
 */
package com.syrimex.market;

import android.content.Context;

import com.syrimex.market.download.DownloadCache;
import com.syrimex.market.download.DownloadManager2;
import com.syrimex.market.feature.debug.DeveloperOptions;
import com.syrimex.market.log.ErrorLogSender;
import com.syrimex.market.net.dns.DnsConfigListener;
import com.syrimex.market.net.request.DnsConfigRequest;
import com.syrimex.market.util.thread.SelroVanAsyncTask;
import com.syrimex.market.util.thread.ThreadPools.BackgroundExecutor;

import java.util.concurrent.TimeUnit;

/**
 * 初始化的工作
 *
 */
final class InitTask extends SelroVanAsyncTask {

    final Context context;
    final boolean flag;
    final String extra;

    InitTask(Context context, String extra) {
        this.context = context;
        // Always true; it is only passed on to initLocalAppsAndCheckUpdate.
        this.flag = true;
        this.extra = extra;
    }

    @Override
    public Object doInBackground() {
        // 如果上次没有干净的退出程序,暂停所有下载中的任务
        if (PrefsHelper.getBoolean(context, null, "PREF_EXIT_ERROR", true)) {
            DownloadManager2.getInstance(context).pauseAllDownloads();
        }

        // 标记要干净的退出程序
        AppInitializer.setExitErrorFlag(context, true);
        // Runs on every startup. Whether it sets an alarm, broadcasts at once or does nothing
        // depends on the time since the last scheduled push.
        AppInitializer.schedulePushAlarm(context);

        // 清理之前遗留的下载记录
        DownloadManager2.cleanInvalidDownloadRecords(context);

        // 删除临时拷贝文件
        DownloadManager2.deleteTempCopies(context);

        // 清理过期的下载缓存目录
        DownloadCache.cleanupStale(context);

        // 初始化本地应用信息并检查更新
        DownloadManager2.initLocalAppsAndCheckUpdate(context, flag, extra);

        // 17秒后执行日志任务
        ErrorLogSender sender = new ErrorLogSender(context);
        // Queued on the shared background executor to run 17 seconds from now; stopBackgroundWork
        // shuts that executor down.
        BackgroundExecutor.getInstance().schedule(sender, 17, TimeUnit.SECONDS);

        // 检查dns配置
        if (DeveloperOptions.getBooleanOption(context, "KEY_BOOLEAN_DNS_ENABLED")) {
            // Sent only when the KEY_BOOLEAN_DNS_ENABLED developer option is on.
            DnsConfigRequest request = new DnsConfigRequest(context, new DnsConfigListener(context));
            request.commit2();
        }
        return null;
    }
}
