/*
 * Handles taps on apps inside a reserve horizontal row: it logs the click with the row's group
 * position and the holder's current item position, sends an "app" stat event, then opens the app's
 * detail screen through the stored context.
 */
package com.syrimex.market.adapter.itemfactory;

import android.content.Context;

import com.syrimex.market.activity.AppDetailActivity;
import com.syrimex.market.log.PageEventBuilder;
import com.syrimex.market.log.StatFactory;
import com.syrimex.market.model.AppInfo;

/**
 * Keeps the holder so that holder.itemPosition is read at click time, not when the listener is
 * built.
 */
final class ReserveAppClickListener  implements AppItemListener {
    /**
     * The row's holder, read on every click so the logged item position is current and not the one
     * the row had when this listener was built.
     */
    private final ReserveHorizontalItemFactory.ReserveHorizontalHolder holder;

    private final Context context;

    ReserveAppClickListener(ReserveHorizontalItemFactory.ReserveHorizontalHolder holder, Context context) {
        this.holder = holder;
        this.context = context;
    }

    @Override
    public void onAppItemAction(int groupPosition, int itemPosition, AppInfo app) {
    }

    /**
     * Both events are sent before startActivity; info must be non-null because its fields are read
     * first.
     */
    @Override
    public void onAppClick(int groupPosition, AppInfo info) {
        PageEventBuilder.addAppClickWithBlock(info.appId, info.category, groupPosition, holder.itemPosition, null);
        StatFactory.createEventWithString("app", "" + info.appId).send(context);
        context.startActivity(AppDetailActivity.createIntent(context, info.appId, info.category));
    }
}
