/*
 * Builds the market API base URL from developer options and can move any URL onto a runtime host
 * override. getHost chooses the host in a fixed priority: hostOverride, then the HTTPS test host,
 * then the IP test server, then the default host. getScheme reads the same HTTPS option on its
 * own, and every method reads DeveloperOptions on each call instead of caching. hostOverride is
 * public static state shared with applyHostOverride and with SelroVanRequest's URL building.
 */
package com.syrimex.market.net;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.syrimex.market.feature.debug.DeveloperOptions;

public final class ApiUrls {
    private static String HOST = "mobile.market.example";
    private static String HOST_TEST = "mobile.market.example";
    private static String HOST_IP_TEST = "172.16.30.28:8080";

    private static String API_PATH = "market/api";
    public static String hostOverride;

    public static String getScheme(Context context) {
        boolean httpsEnabled = DeveloperOptions.getBooleanOption(context, "KEY_BOOLEAN_HTTPS_ENABLED");
        if (httpsEnabled) {
            return "https";
        } else {
            return "http";
        }
    }

    private static String getHost(Context context) {
        if (!TextUtils.isEmpty(ApiUrls.hostOverride)) {
            return ApiUrls.hostOverride;
        }
        boolean httpsEnabled = DeveloperOptions.getBooleanOption(context, "KEY_BOOLEAN_HTTPS_ENABLED");
        if (httpsEnabled) {
            return ApiUrls.HOST_TEST;
        }
        boolean ipTestServerEnabled = DeveloperOptions.getBooleanOption(context, "KEY_BOOLEAN_IP_TEST_SERVER_ENABLED");
        if (ipTestServerEnabled) {
            return ApiUrls.HOST_IP_TEST;
        } else {
            return ApiUrls.HOST;
        }
    }

    public static String getBaseUrl(Context context) {
        return String.format("%s://%s/%s", getScheme(context), getHost(context), API_PATH);
    }

    /**
     * With hostOverride set, a request to any other fixed server (logs, patches, DNS config) goes
     * to the override host too, keeping its path and query.
     */
    public static String applyHostOverride(String url) {
        if (TextUtils.isEmpty(ApiUrls.hostOverride) || url == null) {
            return url;
        }
        int hostStart = url.indexOf("://");
        if (hostStart < 0) {
            return url;
        }
        hostStart += 3;
        int hostEnd = hostStart;
        while (hostEnd < url.length() && "/?#".indexOf(url.charAt(hostEnd)) < 0) {
            hostEnd++;
        }
        return url.substring(0, hostStart) + ApiUrls.hostOverride + url.substring(hostEnd);
    }

    private static boolean isOutOfWallWifi(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        String ssid = wifiInfo.getSSID();
        // The SSID can come wrapped in double quotes, and each branch compares against the
        // matching form, so both the quoted and the bare name match. A null SSID gives false.
        if (ssid != null && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            return "\"App-OutOfWall\"".equals(ssid);
        } else {
            return "App-OutOfWall".equals(ssid);
        }
    }

    /**
     * True only when the IP test option is on and HTTPS is off, the same case in which getHost
     * returns HOST_IP_TEST if no hostOverride is set.
     */
    public static boolean isIpTestMode(Context context) {
        boolean httpsEnabled = DeveloperOptions.getBooleanOption(context, "KEY_BOOLEAN_HTTPS_ENABLED");
        if (httpsEnabled) {
            return false;
        } else {
            boolean ipTestServerEnabled = DeveloperOptions.getBooleanOption(context, "KEY_BOOLEAN_IP_TEST_SERVER_ENABLED");
            if (ipTestServerEnabled) {
                return true;
            } else {
                return false;
            }
        }
    }

    public static boolean isRestrictedNetwork(Context context) {
        return isOutOfWallWifi(context) || isIpTestMode(context);
    }
}
