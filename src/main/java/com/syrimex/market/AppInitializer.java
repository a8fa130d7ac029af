/*
 * Holds process-wide startup state and the app's startup and shutdown steps. runInitTasks hands
 * the startup work to InitTask, which sets the PREF_EXIT_ERROR preference to true and schedules
 * the push alarm. stopBackgroundWork stops the services and the background executor and then
 * writes that flag back to false. A true flag at the next start therefore means the previous run
 * never reached stopBackgroundWork; InitTask reads it with a default of true, so a missing flag
 * counts the same. addShortcut and schedulePushAlarm keep their own markers and timestamps in
 * preferences through PrefsHelper.
 */
package com.syrimex.market;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.format.DateUtils;

import com.syrimex.market.activity.SplashActivity;
import com.syrimex.market.feature.ChannelUtils;
import com.syrimex.market.service.CheckUpgradeService;
import com.syrimex.market.service.DumpService;
import com.syrimex.market.service.IncrementUpdateService;
import com.syrimex.market.service.MarketReceiver;
import com.syrimex.market.service.TaskService;
import com.syrimex.market.util.LauncherUtils;
import com.syrimex.market.util.MemorySizeType;
import com.syrimex.market.util.NetworkUtils;
import com.syrimex.market.util.ServiceUtil;
import com.syrimex.market.util.ToastUtils;
import com.syrimex.market.util.thread.ThreadPools.BackgroundExecutor;

import java.util.ArrayList;
import java.util.List;

public final class AppInitializer {
    /**
     * CPU个数
     */
    public static final int cpuCount = Runtime.getRuntime().availableProcessors();

    /**
     * 内存大小
     */
    public static final MemorySizeType memorySizeType = MemorySizeType.getType(Runtime.getRuntime().maxMemory());

    public static boolean flagEnabled = true;

    public static List<String> channelList = new ArrayList<String>();

    public static boolean debugFlag = false;

    public static boolean startedFlag = false;

    public static boolean pendingFlag = false;

    public static boolean initialized = false;

    public static boolean statusFlag;

    public static Callback callback;

    /**
     * Volatile, so a write from the initialising thread is seen by any thread that reads it
     * through isInitialized.
     */
    private static volatile boolean backgroundInitStarted;

    /**
     * True once the background initialisation has started in this process.
     */
    public static boolean isInitialized(Context context) {
        // The context argument is not consulted. The answer is this process-wide flag, which
        // starts false again in a new process.
        return backgroundInitStarted;
    }

    /**
     * Called by the background initialisation when it starts, so that it runs once per process.
     */
    public static void markInitialized() {
        backgroundInitStarted = true;
    }

    /**
     * 初始化工作
     */
    public static void runInitTasks(Context context, String extra) {
        // Each call builds and executes a new InitTask. Nothing in this method prevents a second
        // run of the whole sequence.
        InitTask init = new InitTask(context, extra);
        init.execute(new Void[0]);
    }

    /**
     * 首次使用时添加快捷方式，并在两秒后提示无图模式设置
     */
    public static void addShortcut(final Context context) {
        // The marker is written before the broadcast and whether or not the launcher already has
        // an entry. The shortcut is therefore attempted at most once while the preference
        // survives.
        if (!PrefsHelper.getBoolean(context, null, "key_if_createdshortcut", false)) {

            PrefsHelper.putBoolean(context, null, "key_if_createdshortcut", true);

            // Skips the broadcast when the launcher already has an item with the app's name. The
            // duplicate=false extra asks the launcher not to add a second copy.
            if (!LauncherUtils.hasFavorite(context, context.getString(R.string.app_name))) {
                Intent intent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");

                intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, context.getString(R.string.app_name));
                intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(context, R.drawable.ic_launcher));
                Intent shortcutIntent = new Intent(context, SplashActivity.class);
                shortcutIntent.setAction(Intent.ACTION_MAIN);
                shortcutIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);

                intent.putExtra("duplicate", false);
                context.sendBroadcast(intent);
            }
        }
        // The reminder runs on every call, not only the first, two seconds later on the main
        // thread. It shows the toast only on a mobile, non-Wi-Fi network when the
        // checkbox_load_large_image preference has been turned off.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (NetworkUtils.isMobileNetwork(context)) {
                    boolean checked = PrefsHelper.getBoolean(context, null, "checkbox_load_large_image", true);
                    if (!checked && !NetworkUtils.isWifiNetwork(context)) {
                        ToastUtils.showToast(context, R.string.tips_2g_3g_switch_setting);
                    }
                }
            }
        }, 2000);
    }

    public static void stopBackgroundWork(Context context) {
        CheckUpgradeService.stopCheck(context);

        ServiceUtil.stopService(context, DumpService.class);
        ServiceUtil.stopService(context, IncrementUpdateService.class);
        if (ServiceUtil.isServiceRunning(context, TaskService.class))
            context.stopService(new Intent(context, TaskService.class));
        BackgroundExecutor.shutdown();
        // The flag is cleared last, so if an earlier stop call throws, it stays true and the next
        // InitTask pauses all downloads.
        setExitErrorFlag(context, false);
    }

    public static void schedulePushAlarm(Context context) {
        long now = System.currentTimeMillis();
        // Milliseconds since the last scheduled push. With no stored time, the default 0 makes
        // this the full epoch time, which lands in the immediate-broadcast branch.
        long pushInterval = now - PrefsHelper.getLong(context, null, "last_schedule_push_time", 0);
        // Example: a push last scheduled 4h10m ago falls inside the 4h–4.5h window. An alarm is
        // then set for four hours from now and the timestamp is renewed. Under four hours, nothing
        // happens.
        if (pushInterval > DateUtils.HOUR_IN_MILLIS * 4 && pushInterval < DateUtils.HOUR_IN_MILLIS * 4.5) {
            Intent intent = new Intent("com.syrimex.market.PUSH").setClassName("com.syrimex.market", MarketReceiver.class.getName());
            // FLAG_ONE_SHOT makes the PendingIntent usable once. RTC fires on wall-clock time
            // without waking a sleeping device.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_ONE_SHOT);
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            am.set(AlarmManager.RTC, now + 4 * DateUtils.HOUR_IN_MILLIS, pendingIntent);

            PrefsHelper.putLong(context, null, "last_schedule_push_time", now);
        } else if (pushInterval >= DateUtils.HOUR_IN_MILLIS * 4.5) {
            Intent intent = new Intent("com.syrimex.market.PUSH").setClassName("com.syrimex.market", MarketReceiver.class.getName());
            context.sendBroadcast(intent);
        }
    }

    /**
     * 获取当前渠道
     */
    public static String getChannel(Context context) {
        return ChannelUtils.getSelroVanChannelCached(context);
    }

    /**
     * 返回当前包名是否为官方包名
     */
    public static boolean isOfficialPackage(Context context) {
        // Builds the expected package name from a character array and compares it with the running
        // package name, ignoring case.
        String officialPackage = String.valueOf(new char[]{'c', 'o', 'm', '.', 's', 't', 'o', 'r', 'e', 'f', 'r',
                'o', 'n', 't', '.', 'm', 'a', 'r', 'k', 'e', 't'});

        return officialPackage.equalsIgnoreCase(context.getPackageName());
    }

    public static interface Callback {
        public void onComplete();
    }

    /**
     * Package-private. InitTask writes true at startup and stopBackgroundWork writes false.
     */
    static void setExitErrorFlag(Context context, boolean flag) {
        PrefsHelper.putBoolean(context, null, "PREF_EXIT_ERROR", flag);
    }
}
