/*
 * Lets code recreate activities through a local broadcast. sendRecreateBroadcast posts one action.
 * Each registered controller then calls recreate() on its activity, provided that activity still
 * exists and is not finishing. An activity's controller receives the broadcast only between
 * register and unregister; tryRecreate sends it on behalf of a live activity. Below API 11 the
 * constructor leaves all fields null, and the static methods and register/unregister return early.
 */
package com.syrimex.market.mainui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import java.lang.ref.WeakReference;

/**
 * 页面重建控制类，负责注册和处理本地广播触发的 Activity.recreate() 调用。
 */
public final class PageRecreateController {
    /**
     * This action travels only through LocalBroadcastManager, so it stays inside the app process.
     */
    private static final String ACTION_PAGE_RECREATE = "com.syrimex.market.ACTION_PAGE_RECREATE";

    /**
     * 当前控制类所服务的 Activity 弱引用
     */
    public WeakReference<Activity> activityRef;

    private LocalBroadcastManager localBroadcastManager;
    private BroadcastReceiver recreateReceiver;

    /**
     * 判断当前系统是否支持 Activity.recreate()
     * Android 3.0 (API 11) 及以上支持
     */
    public static boolean isSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    /**
     * 发送重建广播
     * @return 是否发送了广播
     */
    public static boolean sendRecreateBroadcast(Context context) {
        if (!isSupported()) {
            Log.e("PageRecreateController", "Android version under 10 and does not support recreate the Activity");
            return false;
        }
        // Delivered to all registered controllers at once, so every live registered activity is
        // recreated, not only the caller's.
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(ACTION_PAGE_RECREATE));
        return true;
    }

    public PageRecreateController(Activity activity) {
        if (!isSupported()) {
            return;
        }
        this.localBroadcastManager = LocalBroadcastManager.getInstance(activity);
        // A weak reference lets the activity be garbage collected even while the registered
        // receiver still references this controller.
        this.activityRef = new WeakReference<>(activity);
        this.recreateReceiver = new BroadcastReceiver() {
            @Override
            public final void onReceive(Context context, Intent intent) {
                // The activity is read at delivery time, so one that was collected or began
                // finishing since registration is skipped.
                Activity activity = activityRef.get();
                if (activity != null && !activity.isFinishing() && isSupported()) {
                    activity.recreate();
                }
            }
        };
    }

    /**
     * 注册广播接收器
     */
    public final void register() {
        if (!isSupported()) {
            return;
        }
        Activity activity = activityRef.get();
        // A finishing activity is not registered, since its receiver would skip recreate anyway.
        if (activity != null && !activity.isFinishing()) {
            localBroadcastManager.registerReceiver(recreateReceiver, new IntentFilter(ACTION_PAGE_RECREATE));
        }
    }

    /**
     * 反注册广播接收器
     */
    public final void unregister() {
        if (!isSupported()) {
            return;
        }
        Activity activity = activityRef.get();
        // Unlike register, a finishing activity unregisters too: a page closed by finish() reaches here finishing.
        if (activity != null) {
            localBroadcastManager.unregisterReceiver(recreateReceiver);
        }
    }

    /**
     * 触发页面重建
     *
     * @return 是否触发了重建
     */
    public final boolean tryRecreate() {
        Activity activity = activityRef.get();
        if (activity == null || activity.isFinishing()) {
            return false;
        }
        return sendRecreateBroadcast(activity);
    }
}
