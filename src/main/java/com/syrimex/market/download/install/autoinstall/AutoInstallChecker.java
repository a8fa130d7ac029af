package com.syrimex.market.download.install.autoinstall;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.syrimex.market.PrefsHelper;

/**
 * Tells whether the install-without-root helper (an accessibility service of this app that the
 * user turns on in the system settings) can be used.
 */
public final class AutoInstallChecker {

    private AutoInstallChecker() {
    }

    /** Full support needs the window content API of Android 4.3; 4.1 and 4.2 have partial support. */
    public static boolean isSupported(Context context) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
    }

    /** True when the system lists one of this app's accessibility services as enabled. */
    public static boolean isServiceEnabled(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            return false;
        }
        String enabled = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        if (TextUtils.isEmpty(enabled)) {
            return false;
        }
        TextUtils.SimpleStringSplitter splitter = new TextUtils.SimpleStringSplitter(':');
        splitter.setString(enabled);
        while (splitter.hasNext()) {
            if (splitter.next().startsWith(context.getPackageName() + "/")) {
                return true;
            }
        }
        return false;
    }

    /** The service is enabled and the user has switched auto install on. */
    public static boolean isServiceRunning(Context context) {
        return isServiceEnabled(context)
                && PrefsHelper.getBoolean2(context, null, "KEY_AUTO_INSTALL_SERVICES_RUNNING", false);
    }

    /** Auto install can serve an install now. */
    public static boolean isAvailable(Context context) {
        return isServiceEnabled(context);
    }
}
