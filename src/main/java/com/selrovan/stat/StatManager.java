/*
 * Holds process-wide singleton state: the LogDeliverer used for reporting and the debug flag, and
 * starts the stat service with an Intent.
 */
package com.selrovan.stat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;

/**
 * 统计入口，保存数据上报器和debug开关
 */
public final class StatManager {

    // 单例
    @SuppressLint("StaticFieldLeak")
    private final static StatManager instance = new StatManager();

    private LogDeliverer reporter;

    private boolean debug;

    /**
     * 不允许外部创建实例
     */
    private StatManager() {}

    /**
     * A deliverer set through setReporter takes precedence. Otherwise the provider's reporter is
     * fetched and cached; if it returns null, the next call asks again.
     */
    static LogDeliverer getReporter(Context context) {
        // 如果事先没有设置LogDeliverer
        if (instance.reporter == null) {
            // 从provider获取
            instance.reporter = InitProvider.createInitializer(context).getReporter();
        }
        return instance.reporter;
    }

    static void setReporter(LogDeliverer deliverer) {
        instance.reporter = deliverer;
    }

    /**
     * 判断debug模式
     */
    public static boolean isDebug() {
        return instance.debug;
    }

    /**
     * 设置debug模式
     */
    public static void setDebug(boolean debug) {
        instance.debug = debug;
    }

    /**
     * 启动统计服务
     */
    public static void startStatService(Context context, String url) {
        Intent intent = StatService.createLogIntent(context, url);
        // Started with the Intent that StatService builds from the url.
        context.startService(intent);
    }
}
