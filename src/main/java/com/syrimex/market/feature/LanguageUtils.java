/*
 * Switches the resource locale between simplified Chinese, traditional Chinese and the system
 * default, saves the raw choice, and maps the saved choice back to a zero-based index. An actual
 * locale change either recreates the page or shows a toast, depending on whether recreation is
 * supported.
 */
package com.syrimex.market.feature;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.syrimex.market.BaseActivity2;
import com.syrimex.market.PrefsHelper;
import com.syrimex.market.R;
import com.syrimex.market.mainui.PageRecreateController;
import com.syrimex.market.util.ToastUtils;

import java.util.Locale;

public final class LanguageUtils {

    /**
     * Setting 1 selects simplified Chinese, 2 traditional Chinese, and any other value the default
     * locale; the raw setting is saved after the locale is applied.
     */
    public static void setLanguage(BaseActivity2 activity, int setting) {
        switch (setting) {
            case 1:
                applyLocaleAndNotify(activity, Locale.SIMPLIFIED_CHINESE);
                break;
            case 2:
                applyLocaleAndNotify(activity, Locale.TRADITIONAL_CHINESE);
                break;
            default:
                applyLocaleAndNotify(activity, Locale.getDefault());
        }
        PrefsHelper.putInt(activity, null, "key_language_setting", setting);
    }

    /**
     * Converts the saved setting to an index: 1 gives 0 and 2 gives 1. For 0 or any other value
     * the current locale decides, giving 1 for country TW and 0 otherwise.
     */
    public static int getLanguageSetting(Context context) {
        int local = PrefsHelper.getInt2(context, null, "key_language_setting", 0);
        switch (local) {
            case 1:
                return 0;
            case 2:
                return 1;
        }

        if ("TW".equals(context.getResources().getConfiguration().locale.getCountry())) {
            return 1;
        }
        return 0;
    }

    /**
     * Updates resources silently, without comparing against the old locale or recreating or
     * notifying.
     */
    public static void applyLocale(Context context, Locale locale) {
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.locale = locale;
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    private static void applyLocaleAndNotify(BaseActivity2 activity, Locale language) {
        Resources resources = activity.getResources();
        Configuration configuration = resources.getConfiguration();
        // The previous locale is captured before the update so that choosing the current locale
        // triggers neither recreation nor the toast.
        Locale oldLocale = configuration.locale;
        configuration.locale = language;
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());

        if (!oldLocale.equals(configuration.locale)) {
            if (PageRecreateController.isSupported()) {
                activity.pageTracker.tryRecreate();
            } else {
                ToastUtils.show(activity, R.string.toast_set_language_success);
            }
        }
    }
}
