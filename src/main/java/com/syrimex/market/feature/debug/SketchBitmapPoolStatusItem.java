package com.syrimex.market.feature.debug;

import android.content.Context;
import android.text.format.Formatter;
import android.widget.BaseAdapter;

import me.evdanor.sketch.a_2;
import me.evdanor.sketch.g_2;

/**
 * The field caches g_2.a(context).a at construction. getDescription reads through that cached
 * field, while onOptionClick looks it up again.
 */
public final class SketchBitmapPoolStatusItem extends DeveloperTestItem {
    private Context context;
    private a_2 sketchCaches;

    public SketchBitmapPoolStatusItem(Context context) {
        this.context = context;
        this.sketchCaches = g_2.a(context).a;
    }

    @Override
    public final void onOptionClick(BaseAdapter adapter, DebugItem item) {
        g_2.a(context).a.c.d();
    }

    @Override
    public final CharSequence getDescription() {
        // Two values, each formatted by Formatter.formatFileSize and joined as "first/second".
        return "缓存容量: "+Formatter.formatFileSize(context, sketchCaches.c.c())+"/"+Formatter.formatFileSize(context, sketchCaches.c.b());
    }

    @Override
    public final String getTitle() {
        return "Sketch BitmapPool 缓存状态";
    }

    @Override
    public final CharSequence getHint() {
        return "点击清除";
    }
}
