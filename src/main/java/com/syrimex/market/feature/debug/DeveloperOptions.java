/*
 * Stores developer switches and URL overrides in the "DeveloperOptions" preference file and pushes
 * switch values into live components. A boolean is read with a per-key default. setBooleanOption
 * both persists the value and calls applyBooleanOption, which toggles Sketch log types, caches or
 * file logging, sets app debug flags, Umeng debug mode or stat logging, or starts Stetho. String
 * options are only stored and read, and nothing here applies them. A key with no case in
 * applyBooleanOption is only persisted and takes effect wherever other code reads it.
 */
package com.syrimex.market.feature.debug;

import android.content.Context;

import com.selrovan.stat.StatManager;
import com.syrimex.market.AppInitializer;
import com.syrimex.market.PrefsHelper;
import com.syrimex.market.feature.image.SketchFileLogger;
import com.syrimex.market.mainui.FragmentVisibility;
import com.syrimex.market.mainui.LazyLoadController;
import com.umeng.analytics.MobclickAgent;

import me.evdanor.sketch.SLogType;
import me.evdanor.sketch.SLog;
import me.evdanor.sketch.Sketch;

/**
 * 开发者选项
 */
public final class DeveloperOptions {

    /**
     * 获取开关配置
     */
    public static boolean getBooleanOption(Context context, String key) {
        // Only the DNS and HTTPS switches default to on; the three named false cases and every
        // other key fall through to the default branch, so an unknown key reads false.
        boolean defValue;
        switch (key) {
            case KEY_BOOLEAN_DNS_ENABLED:
            case KEY_BOOLEAN_HTTPS_ENABLED:
                defValue = true;
                break;
            case KEY_OUT_YYH_LOG:
            case KEY_BOOLEAN_PRINT_DATA_STAT_LOG:
            case KEY_SHARE_APP_COMMENT_IN_COMMENT_DETAIL:
            default:
                defValue = false;
        }

        return PrefsHelper.getBoolean2(context, "DeveloperOptions", key, defValue);
    }

    public static void setBooleanOption(Context context, String key, boolean value) {
        PrefsHelper.putBoolean(context, "DeveloperOptions", key, value);
        // Stores before applying, so the preference already holds the new value when the side
        // effect runs; keys with no case in applyBooleanOption are only stored.
        applyBooleanOption(context, key, value);
    }

    public static String getUrlOption(Context context, String key) {
        // The three web page keys and the image host key have built-in defaults; any other key
        // defaults to null.
        String defValue;
        switch (key) {
            case KEY_WEB_NEWS_URL:
                defValue = "http://article.appmarket.example/market/g.action?a=952";
                break;
            case KEY_WEB_ACT_URL:
                defValue = "http://huodong.appmarket.example/backend-web/reservation/show?packageName=com.example.game";
                break;
            case KEY_WEB_PAGE_URL:
                defValue = "http://www.appmarket.example/TitleExplain.html";
                break;
            case KEY_IMAGE_TEST_HOST:
                // This default holds four host names separated by commas in one single string.
                defValue = "static.appimages.example,image.appimages.example,userimg.appimages.example,img.appimages.example";
                break;
            default:
                defValue = null;
        }

        return PrefsHelper.getString2(context, "DeveloperOptions", key, defValue);
    }

    public static void setStringOption(Context context, String key, String value) {
        // Unlike setBooleanOption, nothing is applied after the write, so a changed URL takes
        // effect only where other code reads it again.
        PrefsHelper.putString(context, "DeveloperOptions", key, value);
    }

    /**
     * Runs the side effect for a switch without storing it; a key with no case here, such as the
     * HTTPS, DNS, request-log formatting or splash advert keys, is ignored.
     */
    public static void applyBooleanOption(Context context, String key, boolean value) {
        switch (key) {
            case KEY_STETHO_ALWAYS_RUN:
                // Only turning the option on acts: a false value leaves an already started Stetho
                // running, since nothing here stops it.
                if (value) {
                    StethoInitItem.initStetho(context);
                }
                break;
            case KEY_OUT_SKETCH_BASE_LOG:
                SLogType.BASE.setEnabled(value);
                break;
            case KEY_OUT_SKETCH_CACGE_LOG:
                SLogType.CACHE.setEnabled(value);
                break;
            case KEY_OUT_SKETCH_ZOOM_LOG:
                SLogType.ZOOM.setEnabled(value);
                break;
            case KEY_OUT_SKETCH_LARGE_LOG:
                SLogType.LARGE.setEnabled(value);
                break;
            case KEY_OUT_SKETCH_REQUEST_LOG:
                SLogType.REQUEST.setEnabled(value);
                break;
            case KEY_OUT_SKETCH_TIME_LOG:
                SLogType.TIME.setEnabled(value);
                break;
            case KEY_OUT_SKETCH_LOG_TO_DISK:
                // Each call with true installs a new SketchFileLogger; false clears the proxy by
                // passing null.
                SLog.setProxy(value ? new SketchFileLogger(context) : null);
                break;
            case KEY_OUT_YYH_LOG:
                // Sets the AppInitializer.debugFlag static; the dump and net-test keys below set
                // startedFlag and pendingFlag the same way, so keep this key-to-flag mapping when
                // renaming either side.
                AppInitializer.debugFlag = value;
                break;
            case KEY_OUT_FRAGMENT_USER_VISIBLE_LOG:
                // Sets a static field on FragmentVisibility and the next case does the same on
                // LazyLoadController, so each change affects every user of those classes at once.
                FragmentVisibility.debugEnabled = value;
                break;
            case KEY_BOOLEAN_OUT_FRAGMENT_LIFECYCLE_LOG:
                LazyLoadController.debugEnabled = value;
                break;
            case KEY_OUT_DUMP_LOG:
                AppInitializer.startedFlag = value;
                break;
            case KEY_OUT_NET_TEST_LOG:
                AppInitializer.pendingFlag = value;
                break;
            case KEY_UMENG_DEBUG_MODE:
                MobclickAgent.setDebugMode(value);
                break;
            case KEY_SKETCH_DISK_CACHE_DISABLED:
                // The three cache cases act on the configuration of the Sketch instance for this
                // context: true disables that cache and false enables it again.
                Sketch.with(context).configuration.diskCache.setDisabled(value);
                break;
            case KEY_SKETCH_BITMAP_POOL_CACHE_DISABLED:
                Sketch.with(context).configuration.bitmapPool.setDisabled(value);
                break;
            case KEY_SKETCH_MEMORY_CACHE_DISABLED:
                Sketch.with(context).configuration.memoryCache.setDisabled(value);
                break;
            case KEY_BOOLEAN_PRINT_DATA_STAT_LOG:
                StatManager.setDebug(value);
                break;
        }
    }

    /**
     * Each key's string value equals its constant name; these strings are the preference keys, so
     * changing one value loses whatever was stored under the old one.
     */
    public static final String KEY_OUT_SKETCH_BASE_LOG = "KEY_OUT_SKETCH_BASE_LOG";
    public static final String KEY_OUT_SKETCH_LOG_TO_DISK = "KEY_OUT_SKETCH_LOG_TO_DISK";
    public static final String KEY_OUT_SKETCH_TIME_LOG = "KEY_OUT_SKETCH_TIME_LOG";
    public static final String KEY_OUT_SKETCH_CACGE_LOG = "KEY_OUT_SKETCH_CACGE_LOG";
    public static final String KEY_OUT_SKETCH_LARGE_LOG = "KEY_OUT_SKETCH_LARGE_LOG";
    public static final String KEY_OUT_SKETCH_REQUEST_LOG = "KEY_OUT_SKETCH_REQUEST_LOG";
    public static final String KEY_OUT_SKETCH_ZOOM_LOG = "KEY_OUT_SKETCH_ZOOM_LOG";
    public static final String KEY_OUT_YYH_LOG = "KEY_OUT_YYH_LOG";
    public static final String KEY_OUT_FRAGMENT_USER_VISIBLE_LOG = "KEY_OUT_FRAGMENT_USER_VISIBLE_LOG";
    public static final String KEY_BOOLEAN_OUT_FRAGMENT_LIFECYCLE_LOG = "KEY_BOOLEAN_OUT_FRAGMENT_LIFECYCLE_LOG";
    public static final String KEY_OUT_DUMP_LOG = "KEY_OUT_DUMP_LOG";
    public static final String KEY_OUT_NET_TEST_LOG = "KEY_OUT_NET_TEST_LOG";
    public static final String KEY_DEFAULT_SPLASH_ADVERT = "KEY_DEFAULT_SPLASH_ADVERT";
    public static final String KEY_FORMAT_REQUEST_LOG = "KEY_FORMAT_REQUEST_LOG";
    public static final String KEY_SKETCH_DISK_CACHE_DISABLED = "KEY_SKETCH_DISK_CACHE_DISABLED";
    public static final String KEY_SKETCH_MEMORY_CACHE_DISABLED = "KEY_SKETCH_MEMORY_CACHE_DISABLED";
    public static final String KEY_SKETCH_BITMAP_POOL_CACHE_DISABLED = "KEY_SKETCH_BITMAP_POOL_CACHE_DISABLED";
    public static final String KEY_STETHO_ALWAYS_RUN = "KEY_STETHO_ALWAYS_RUN";
    public static final String KEY_WEB_NEWS_URL = "KEY_WEB_NEWS_URL";
    public static final String KEY_WEB_ACT_URL = "KEY_WEB_ACT_URL";
    public static final String KEY_WEB_PAGE_URL = "KEY_WEB_PAGE_URL";
    public static final String KEY_IMAGE_TEST_HOST = "KEY_IMAGE_TEST_HOST";
    public static final String KEY_BOOLEAN_PRINT_DATA_STAT_LOG = "KEY_BOOLEAN_PRINT_DATA_STAT_LOG";
    public static final String KEY_UMENG_DEBUG_MODE = "KEY_UMENG_DEBUG_MODE";
    public static final String KEY_BOOLEAN_HTTPS_ENABLED = "KEY_BOOLEAN_HTTPS_ENABLED";
    public static final String KEY_BOOLEAN_DNS_ENABLED = "KEY_BOOLEAN_DNS_ENABLED";
    public static final String KEY_SHARE_APP_COMMENT_IN_COMMENT_DETAIL = "KEY_SHARE_APP_COMMENT_IN_COMMENT_DETAIL";
}
