package com.syrimex.market.feature.image;

import android.content.Context;

import com.syrimex.market.util.FileUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import me.evdanor.sketch.SLogProxy;

/**
 * Writes the image loader's log lines to a file per day in the app's cache dir, under sketch_log/
 * (the place the developer option "同步输出 Sketch 日志到 SD 卡" names).
 */
public final class SketchFileLogger implements SLogProxy {
    private final File dir;

    public SketchFileLogger(Context context) {
        File cacheDir = context.getExternalCacheDir();
        dir = new File(cacheDir != null ? cacheDir : context.getCacheDir(), "sketch_log");
    }

    @Override
    public void log(String tag, String message) {
        Date now = new Date();
        String day = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(now);
        String time = new SimpleDateFormat("HH:mm:ss.SSS", Locale.US).format(now);
        FileUtil.appendLineSafely(time + " " + tag + ". " + message, new File(dir, day + ".log"));
    }
}
