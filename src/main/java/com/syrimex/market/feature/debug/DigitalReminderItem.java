/*
 * A debug row whose description shows the current badge counts from BadgeCounter, and where a
 * click asks BadgeCounter to refresh them.
 */
package com.syrimex.market.feature.debug;

import android.content.Context;
import android.widget.BaseAdapter;

import com.syrimex.market.feature.badge.BadgeCounter;

/**
 * 数字提醒总览
 */
public final class DigitalReminderItem extends DeveloperTestItem {
    private Context context;

    public DigitalReminderItem(Context context) {
        this.context = context;
    }

    @Override
    public final CharSequence getDescription() {
        // Computed on each call, so the text reflects the counts at the moment the list redraws
        // the row.
        return BadgeCounter.describeCounts(context);
    }

    @Override
    public final void onOptionClick(BaseAdapter adapter, DebugItem item) {
        // The click does not call notifyDataSetChanged on the adapter, so the new description
        // appears only on the list's next redraw.
        BadgeCounter.refreshCounts(context, 44000);
    }

    @Override
    public final String getTitle() {
        return "数字提醒总览";
    }

    @Override
    public final CharSequence getHint() {
        return "点击刷新";
    }
}
