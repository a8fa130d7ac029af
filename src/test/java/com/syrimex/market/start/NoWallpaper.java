package com.syrimex.market.start;

import android.app.WallpaperManager;
import android.graphics.drawable.Drawable;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the device's wallpaper: Robolectric's own WallpaperManager shadow can't load on
 * SDK 35 (it names an SDK 36 class), so the game shortcut page (GameShortcutActivity) sees no wallpaper.
 */
@Implements(WallpaperManager.class)
public class NoWallpaper {
    @Implementation
    protected Drawable getDrawable() {
        return null;
    }
}
