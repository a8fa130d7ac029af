/*
 * Shows the Sketch memory cache's used size over its maximum as readable file sizes, and empties
 * that cache when clicked.
 */
package com.syrimex.market.feature.debug;

import android.content.Context;
import android.text.format.Formatter;
import android.widget.BaseAdapter;

import me.evdanor.sketch.Configuration;
import me.evdanor.sketch.Sketch;

/**
 * The field caches Sketch.with(context).configuration at construction. getDescription reads through
 * that cached field, while onOptionClick looks it up again.
 */
public final class SketchMemoryCacheStatusItem extends DeveloperTestItem {
    private Context context;
    private Configuration sketchCaches;

    public SketchMemoryCacheStatusItem(Context context) {
        this.context = context;
        this.sketchCaches = Sketch.with(context).configuration;
    }

    @Override
    public final void onOptionClick(BaseAdapter adapter, DebugItem item) {
        // The adapter is not notified, so the displayed size updates only when the row's
        // description is read again.
        Sketch.with(context).configuration.memoryCache.clear();
    }

    @Override
    public final CharSequence getDescription() {
        // Used and maximum sizes are formatted separately and joined by a slash, for example
        // "12.00 MB/32.00 MB".
        return "缓存容量: "+Formatter.formatFileSize(context, sketchCaches.memoryCache.getSize())+"/"+Formatter.formatFileSize(context, sketchCaches.memoryCache.getMaxSize());
    }

    @Override
    public final String getTitle() {
        return "Sketch 内存缓存状态";
    }

    @Override
    public final CharSequence getHint() {
        return "点击清除";
    }
}
