/*
 * Answers display and device queries with standalone static methods, each taking the caller's
 * Context, or nothing, and returning a plain value. The telephony, Wi-Fi and DNS lookups catch
 * their exceptions and fall back to an empty string or array, so a missing permission, service or
 * feature gives a value instead of a throw. getDeviceId falls back from the telephony id to the
 * Android id. The display methods read the resources' metrics on every call, so they reflect the
 * configuration at call time.
 */
package com.syrimex.market.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.net.InetAddress;
import java.util.List;

/**
 * Screen measures and the device facts the app reports with its requests and logs.
 */
public final class ScreenUtils {

    private static DisplayMetrics getMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    public static int getScreenWidth(Context context) {
        return getMetrics(context).widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return getMetrics(context).heightPixels;
    }

    /**
     * The screen as a rectangle from (0, 0) to (width, height).
     */
    public static Rect getScreenRect(Context context) {
        DisplayMetrics metrics = getMetrics(context);
        return new Rect(0, 0, metrics.widthPixels, metrics.heightPixels);
    }

    /**
     * "width*height" in pixels.
     */
    public static String getResolution(Context context) {
        DisplayMetrics metrics = getMetrics(context);
        // Example: a 1080 by 1920 screen held upright gives "1080*1920"; the order follows the
        // current orientation.
        return metrics.widthPixels + "*" + metrics.heightPixels;
    }

    public static int getDpi(Context context) {
        return getMetrics(context).densityDpi;
    }

    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    public static String getAbi() {
        // SUPPORTED_ABIS is in preference order, so index 0 is the preferred ABI; a null or empty
        // array gives "".
        String[] abis = Build.SUPPORTED_ABIS;
        return abis != null && abis.length > 0 ? abis[0] : "";
    }

    public static String getSecondaryAbi() {
        String[] abis = Build.SUPPORTED_ABIS;
        return abis != null && abis.length > 1 ? abis[1] : "";
    }

    @SuppressLint("HardwareIds")
    public static String getSerialNumber() {
        return Build.SERIAL;
    }

    @SuppressLint("HardwareIds")
    public static String getAndroidId(Context context) {
        // Settings may return null, which is turned into "" so this method never returns null.
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id != null ? id : "";
    }

    /**
     * The phone's IMEI where the app may read it, else its Android id.
     */
    @SuppressLint({"HardwareIds", "MissingPermission"})
    public static String getDeviceId(Context context) {
        try {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // A null manager or a null or empty id falls through to the Android id; a
            // SecurityException when the phone-state permission is missing is caught and falls
            // through the same way.
            String id = manager != null ? manager.getDeviceId() : null;
            if (id != null && id.length() > 0) {
                return id;
            }
        } catch (Exception e) {
            // no permission or no telephony
        }
        return getAndroidId(context);
    }

    /**
     * The subscriber id where the app may read it, else "".
     */
    @SuppressLint({"HardwareIds", "MissingPermission"})
    public static String getImsi(Context context) {
        try {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Without a manager, without an id or after any exception the result is "", never
            // null.
            String imsi = manager != null ? manager.getSubscriberId() : null;
            return imsi != null ? imsi : "";
        } catch (Exception e) {
            return "";
        }
    }

    @SuppressLint("HardwareIds")
    public static String getMacAddress(Context context) {
        try {
            WifiManager manager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = manager != null ? manager.getConnectionInfo() : null;
            String mac = info != null ? info.getMacAddress() : null;
            return mac != null ? mac : "";
        } catch (Exception e) {
            return "";
        }
    }

    public static String getNetworkState(Context context) {
        return NetworkUtils.getNetworkType(context);
    }

    /**
     * The DNS servers of the active network, or an empty array.
     */
    public static String[] getDnsServers(Context context) {
        try {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // Each step may come back null: no service, no active network or no link properties.
            // Any of these ends at the empty array below.
            Network network = manager != null ? manager.getActiveNetwork() : null;
            // manager is non-null here whenever network is, since network came from it.
            LinkProperties properties = network != null ? manager.getLinkProperties(network) : null;
            if (properties != null) {
                List<InetAddress> servers = properties.getDnsServers();
                String[] result = new String[servers.size()];
                for (int i = 0; i < result.length; i++) {
                    // getHostAddress gives the numeric text form, dotted for IPv4 or
                    // colon-separated for IPv6.
                    result[i] = servers.get(i).getHostAddress();
                }
                return result;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached both when there are no link properties and after an exception, so callers can
        // iterate the result without a null check.
        return new String[0];
    }
}
