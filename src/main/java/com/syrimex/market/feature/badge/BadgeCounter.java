/*
 * Keeps the badge numbers in static volatile fields that any thread reads through the getters,
 * while refreshCounts is the only path that writes them. It hops to a ThreadPools executor, then
 * recounts from local databases or starts network requests. Each count step, or a request's
 * success callback, stores its number before post sends the change events to the default EventBus
 * through the main-thread handler. Subscribers therefore see the new value when they read a getter
 * after their event arrives. The new-install tip is separate and kept in a preference that
 * consumeFirstTimeInstall sets.
 */
package com.syrimex.market.feature.badge;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.syrimex.market.PrefsHelper;
import com.syrimex.market.download.DownloadQuery;
import com.syrimex.market.download.LocalAppDao;
import com.syrimex.market.download.LocalAppInfo;
import com.syrimex.market.download.DownloadProviderRecord;
import com.syrimex.market.eventbus.DownloadCountChangedEvent;
import com.syrimex.market.eventbus.DownloadingCountChangedEvent;
import com.syrimex.market.eventbus.InstalledCountChangedEvent;
import com.syrimex.market.eventbus.MessageCountChangedEvent;
import com.syrimex.market.eventbus.RedDotChangedEvent;
import com.syrimex.market.eventbus.UpdateCountChangedEvent;
import com.syrimex.market.eventbus.UpgradableCountChangedEvent;
import com.syrimex.market.eventbus.WantPlayCountChangedEvent;
import com.syrimex.market.feature.account.AccountManager;
import com.syrimex.market.feature.message.MessageDao;
import com.syrimex.market.feature.splash.SplashAdvertManager;
import com.syrimex.market.model.AppInfo;
import com.syrimex.market.net.RequestError;
import com.syrimex.market.net.ResponseListener;
import com.syrimex.market.net.request.UnreadPraiseRequest;
import com.syrimex.market.net.request.UnreadReplyRequest;
import com.syrimex.market.net.request.WantPlayListRequest;
import com.syrimex.market.net.response.AppListResponse;
import com.syrimex.market.util.thread.ThreadPools;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

/**
 * The numbers shown on tabs, menus and the message centre. refreshCounts(context, code) recounts
 * what the code names off the main thread and then posts the matching change events on the main
 * thread:
 * 44000 everything, 44001 downloads, 44002/44003 local apps (installed, updates), 44004 unread
 * replies, 44005 unread praises, 44006 unread messages, 44011 a package change (apps and
 * downloads), 44012 want-to-play apps.
 */
public final class BadgeCounter {
    /**
     * Written by the count steps and request callbacks and read by the getters from other threads;
     * volatile makes each write visible without locking.
     */
    private static volatile int downloadingCount;
    private static volatile int upgradableCount;
    private static volatile int installedCount;
    private static volatile int wantToPlayCount;
    private static volatile int unreadMessageCount;
    private static volatile int unreadReplyCount;
    private static volatile int unreadPraiseCount;

    /**
     * Bound to the main looper, so post delivers events on the main thread whichever thread calls
     * it.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private BadgeCounter() {
    }

    public static int getDownloadingCount() {
        return downloadingCount;
    }

    public static int getUpgradableCount() {
        return upgradableCount;
    }

    public static int getInstalledCount() {
        return installedCount;
    }

    public static int getWantToPlayCount() {
        return wantToPlayCount;
    }

    public static int getUnreadMessageCount() {
        return unreadMessageCount;
    }

    public static int getUnreadReplyCount() {
        return unreadReplyCount;
    }

    public static int getUnreadPraiseCount() {
        return unreadPraiseCount;
    }

    /** The splash settings entry in About is new to this install and not yet looked at. */
    public static boolean shouldShowNewInstallTip(Context context) {
        // A null context gives false. The splash advert manager must allow adverts and the
        // consumed flag must be unset, so once consumeFirstTimeInstall runs this stays false.
        return context != null && SplashAdvertManager.getInstance(context).canShowAdvert()
                && !PrefsHelper.getBoolean2(context, null, "KEY_NEW_INSTALL_TIP_CONSUMED", false);
    }

    public static void consumeFirstTimeInstall(Context context) {
        PrefsHelper.putBoolean(context, null, "KEY_NEW_INSTALL_TIP_CONSUMED", true);
        // Lets views that show the dot recheck shouldShowRedDot and hide it.
        post(new RedDotChangedEvent());
    }

    /** The manage tab's dot leads the way to the new entry. */
    public static boolean shouldShowRedDot(Context context) {
        return shouldShowNewInstallTip(context);
    }

    public static CharSequence describeCounts(Context context) {
        // Debug text with one label and value per line, showing what the last refresh stored, or 0
        // before any.
        return "下载中: " + downloadingCount + "\n可更新: " + upgradableCount + "\n已安装: " + installedCount
                + "\n想玩: " + wantToPlayCount + "\n未读消息: " + unreadMessageCount
                + "\n未读回复: " + unreadReplyCount + "\n未读点赞: " + unreadPraiseCount;
    }

    public static void refreshCounts(Context context, final int code) {
        if (context == null) {
            return;
        }
        // The runnable keeps only the application context, never the caller's.
        final Context appContext = context.getApplicationContext();
        ThreadPools.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // Each step is chosen on its own. Example: 44011 runs countDownloads and
                // countLocalApps, 44003 only countLocalApps, and an unknown code such as 44007
                // runs nothing and posts nothing.
                boolean all = code == 44000;
                if (all || code == 44001 || code == 44011) {
                    countDownloads(appContext);
                }
                if (all || code == 44002 || code == 44003 || code == 44011) {
                    countLocalApps(appContext);
                }
                if (all || code == 44006) {
                    countMessages(appContext);
                }
                if (all || code == 44004) {
                    requestUnreadReplies(appContext);
                }
                if (all || code == 44005) {
                    requestUnreadPraises(appContext);
                }
                if (all || code == 44012) {
                    requestWantToPlay(appContext);
                }
                // Only a full refresh posts this.
                if (all) {
                    post(new RedDotChangedEvent());
                }
            }
        });
    }

    private static void countDownloads(Context context) {
        // The count is the number of unfinished download records; a null list counts as 0.
        List<DownloadProviderRecord> tasks = DownloadQuery.getUnfinishedTasks(context);
        downloadingCount = tasks != null ? tasks.size() : 0;
        post(new DownloadingCountChangedEvent());
        post(new DownloadCountChangedEvent());
    }

    private static void countLocalApps(Context context) {
        // Both fields are written before any of the three events is posted, so subscribers see the
        // installed and upgradable values together.
        List<LocalAppInfo> installed = LocalAppDao.getNonSystemApps(context, null);
        installedCount = installed != null ? installed.size() : 0;
        List<LocalAppInfo> updatable = LocalAppDao.getUpdatableApps(context, null);
        upgradableCount = updatable != null ? updatable.size() : 0;
        post(new InstalledCountChangedEvent());
        post(new UpgradableCountChangedEvent());
        post(new UpdateCountChangedEvent());
    }

    private static void countMessages(Context context) {
        MessageDao dao = new MessageDao(context);
        try {
            // Signed in, unread rows of types 0 and 1 count, plus those addressed to the user
            // name; signed out, only unread system messages count.
            unreadMessageCount = AccountManager.isLoggedIn(context)
                    ? dao.countUnreadForReceiver(AccountManager.getUserName(context))
                    : dao.countUnreadSystemMessages();
        } finally {
            // MessageDao leaves closing to its caller, so it is done here even if counting throws;
            // the event is posted only when counting succeeds.
            dao.database.close();
        }
        post(new MessageCountChangedEvent());
    }

    private static void requestUnreadReplies(Context context) {
        // Signed out, the count drops to 0 at once and no request is made.
        if (!AccountManager.isLoggedIn(context)) {
            unreadReplyCount = 0;
            post(new MessageCountChangedEvent());
            return;
        }
        // The count changes only in onSuccess; onError keeps the previous value and posts nothing.
        new UnreadReplyRequest(context, AccountManager.getTicket(context), new ResponseListener<Integer>() {
            @Override
            public void onError(RequestError error) {
            }

            @Override
            public void onSuccess(Integer count) {
                // A null count is stored as 0.
                unreadReplyCount = count != null ? count : 0;
                post(new MessageCountChangedEvent());
            }
        }).commit2();
    }

    private static void requestUnreadPraises(Context context) {
        if (!AccountManager.isLoggedIn(context)) {
            unreadPraiseCount = 0;
            post(new MessageCountChangedEvent());
            return;
        }
        new UnreadPraiseRequest(context, AccountManager.getTicket(context), new ResponseListener<Integer>() {
            @Override
            public void onError(RequestError error) {
            }

            @Override
            public void onSuccess(Integer count) {
                unreadPraiseCount = count != null ? count : 0;
                post(new MessageCountChangedEvent());
            }
        }).commit2();
    }

    private static void requestWantToPlay(Context context) {
        if (!AccountManager.isLoggedIn(context)) {
            wantToPlayCount = 0;
            post(new WantPlayCountChangedEvent());
            return;
        }
        new WantPlayListRequest(context, AccountManager.getTicket(context), new ResponseListener<AppListResponse<AppInfo>>() {
            @Override
            public void onError(RequestError error) {
            }

            @Override
            public void onSuccess(AppListResponse<AppInfo> response) {
                if (response != null) {
                    // Prefers the server total and falls back to the list size when the total is 0
                    // or less. Example: total 0 with 7 items gives 7, total 12 gives 12. A null
                    // response keeps the old count but still posts the event.
                    wantToPlayCount = response.total > 0 ? response.total : response.list != null ? response.list.size() : 0;
                }
                post(new WantPlayCountChangedEvent());
            }
        }).commit2();
    }

    /**
     * Every event goes through the main handler, so subscribers run on the main thread even when
     * the event comes from the executor.
     */
    private static void post(final Object event) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                EventBus.getDefault().post(event);
            }
        });
    }
}
