/*
 * Content observer that, on any reported change, refreshes two badge counts for the activity held
 * by the shared MainReceivers, then posts a ContentChangedEvent on the default EventBus.
 */
package com.syrimex.market.mainui;

import android.database.ContentObserver;
import android.os.Handler;

import com.syrimex.market.eventbus.ContentChangedEvent;
import com.syrimex.market.feature.badge.BadgeCounter;

import org.greenrobot.eventbus.EventBus;

/**
 * 数据变化观察者，内容变化时刷新计数并发送事件
 */
public final class DataChangeObserver extends ContentObserver {
    private final MainReceivers receivers;

    /**
     * The handler passed to super chooses the thread onChange runs on; with a null handler it runs
     * on a binder thread.
     */
    public DataChangeObserver(MainReceivers receivers, Handler handler) {
        super(handler);
        this.receivers = receivers;
    }

    @Override
    public final void onChange(boolean selfChange) {
        super.onChange(selfChange);
        BadgeCounter.refreshCounts(receivers.activity, 44002);
        BadgeCounter.refreshCounts(receivers.activity, 44003);
        EventBus.getDefault().post(new ContentChangedEvent());
    }
}
