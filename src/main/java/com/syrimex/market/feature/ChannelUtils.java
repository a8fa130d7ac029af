/*
 * Resolves two distribution channel strings, each from a config value first and manifest meta-data
 * second, and caches each result in preferences so later calls skip both lookups. The SelroVan
 * channel can also be forced by a test override kept under its own preference key, and that
 * override takes precedence over the cache.
 */
package com.syrimex.market.feature;

import com.syrimex.market.feature.commentconfig.CommentConfigManager;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.syrimex.market.PrefsHelper;

public final class ChannelUtils {
    public static String getSelroVanChannelFromConfig(Context context) {
        return CommentConfigManager.getInstance(context).getValue("SelroVanChannel");
    }

    /**
     * Reads the SELROVAN_CHANNEL entry from the application's manifest meta-data; null is returned
     * when the package lookup fails.
     */
    public static String getSelroVanChannelFromManifest(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo info = packageManager.getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            Bundle metadata = info.metaData;
            return metadata.getString("SELROVAN_CHANNEL");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Config wins over manifest: any non-null config value, even an empty one, is returned without
     * touching the package manager.
     */
    private static String resolveSelroVanChannel(Context context) {
        String channel = getSelroVanChannelFromConfig(context);
        return channel != null ? channel : getSelroVanChannelFromManifest(context);
    }

    /**
     * Lookup order is test override, then cached preference, then a fresh resolve that is written
     * back. Because a null cached value counts as a miss, a channel that resolves to null is
     * looked up again on every call.
     */
    public static String getSelroVanChannelCached(Context context) {
        String channel = getTestSelroVanChannel(context);
        if (channel != null) {
            return channel;
        }

        channel = PrefsHelper.getString2(context, null, "KEY_APP_CHINA_CHANNEL", null);
        if (channel == null) {
            channel = resolveSelroVanChannel(context);
            PrefsHelper.putString(context, null, "KEY_APP_CHINA_CHANNEL", channel);
        }
        return channel;
    }

    public static String getTestSelroVanChannel(Context context) {
        return PrefsHelper.getString2(context, null, "KEY_TEST_APP_CHINA_CHANNEL", null);
    }

    /**
     * A non-null value stored here makes getSelroVanChannelCached return it ahead of both the
     * cached and the resolved channel.
     */
    public static void setTestSelroVanChannel(Context context, String channel) {
        PrefsHelper.putString(context, null, "KEY_TEST_APP_CHINA_CHANNEL", channel);
    }

    public static String getUmengChannelFromConfig(Context context) {
        return CommentConfigManager.getInstance(context).getValue("UmengChannel");
    }

    public static String getUmengChannelFromManifest(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo info = packageManager.getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            Bundle metadata = info.metaData;
            return metadata.getString("UMENG_CHANNEL");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    private static String resolveUmengChannel(Context context) {
        String channel = getUmengChannelFromConfig(context);
        return channel != null ? channel : getUmengChannelFromManifest(context);
    }

    /**
     * Same cache-then-resolve pattern as getSelroVanChannelCached, but without a test override,
     * using the UmengChannel config key and UMENG_CHANNEL meta-data.
     */
    public static String getUmengChannelCached(Context context) {
        String channel = PrefsHelper.getString2(context, null, "KEY_UMENG_CHANNEL", null);
        if (channel == null) {
            channel = resolveUmengChannel(context);
            PrefsHelper.putString(context, null, "KEY_UMENG_CHANNEL", channel);
        }
        return channel;
    }
}
