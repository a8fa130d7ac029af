package com.syrimex.market.feature.theme;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.syrimex.market.PrefsHelper;
import com.syrimex.market.mainui.PageRecreateController;

/**
 * Day and night mode of the app's pages. The mode is Configuration's night bits: 32 night, 16 day.
 * Each page makes one in onCreate: it puts the stored mode into the page's resources and sets the
 * page's theme, so night resources (values-night) are used in night mode.
 */
public final class FeatureSwitch {
    private static final String KEY_UI_MODE = "KEY_UI_NIGHT_MODE";

    /** The mode the pages now show. */
    public static int currentMode = Configuration.UI_MODE_NIGHT_NO;

    private final Activity activity;

    public FeatureSwitch(Activity activity, int themeResId, int mode) {
        this.activity = activity;
        currentMode = mode;
        applyMode(activity.getResources(), mode);
        activity.setTheme(themeResId);
        // The page's theme was built before the mode was put in: build it again under the mode.
        activity.getTheme().applyStyle(themeResId, true);
    }

    private static void applyMode(Resources resources, int mode) {
        Configuration config = new Configuration(resources.getConfiguration());
        config.uiMode = (config.uiMode & ~Configuration.UI_MODE_NIGHT_MASK) | mode;
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }

    /** The stored mode (day unless night was chosen). */
    public static int getFeatureFlags(Context context) {
        return PrefsHelper.getInt2(context, null, KEY_UI_MODE, Configuration.UI_MODE_NIGHT_NO);
    }

    public static int loadSwitches(Context context) {
        return getFeatureFlags(context);
    }

    public static boolean isNightMode() {
        return currentMode == Configuration.UI_MODE_NIGHT_YES;
    }

    /** Night mode is on. */
    public static boolean isEnabled() {
        return isNightMode();
    }

    /** Stores the mode for the pages created from now on. */
    public static void setNightMode(Context context, int mode) {
        PrefsHelper.putInt(context, null, KEY_UI_MODE, mode);
        currentMode = mode;
    }

    /** Switches the mode now: stores it and has every open page recreated in it. */
    public final void setMode(int mode) {
        setNightMode(activity, mode);
        PageRecreateController.sendRecreateBroadcast(activity);
    }
}
