package com.syrimex.market.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.webkit.CookieManager;

import com.syrimex.market.AppInitializer;
import com.syrimex.market.download.DownloadCache;
import com.syrimex.market.feature.account.AccountInfo;
import com.syrimex.market.feature.account.AccountManager;
import com.syrimex.market.model.PackageState;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * What the app's web pages ask through their JavaScript bridges: the user and device, the state of
 * apps, and clearing the web cookies.
 */
public final class RequestUtil {

    /**
     * The logged in user (empty values when none is) and the device, as a JSON text.
     */
    public static String buildRequestJson(Context context) {
        JSONObject json = new JSONObject();
        try {
            boolean loggedIn = AccountManager.isLoggedIn(context);
            AccountInfo account = loggedIn ? AccountManager.loadAccount(context) : null;
            json.put("loggedIn", loggedIn);
            json.put("userName", account != null ? StringUtils.nullToEmpty(account.userName) : "");
            json.put("nickName", account != null ? StringUtils.nullToEmpty(account.nickName) : "");
            json.put("avatarUrl", account != null ? StringUtils.nullToEmpty(account.avatarUrl) : "");
            json.put("ticket", loggedIn ? StringUtils.nullToEmpty(AccountManager.getTicket(context)) : "");
            json.put("deviceId", ScreenUtils.getDeviceId(context));
            json.put("channel", StringUtils.nullToEmpty(AppInitializer.getChannel(context)));
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            json.put("versionCode", info.versionCode);
            json.put("versionName", info.versionName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * Puts under the package name the app's state for the given version: "installed" when that
     * version or a newer one is installed, else the state of its download in lower case
     * ("download_success", "downloading", ...), else "none"; with versionCode and isXpk.
     */
    public static JSONObject putInstallStatus(Context context, JSONObject results, String packageName, int versionCode, boolean isXpk) {
        String status = "none";
        try {
            PackageInfo installed = context.getPackageManager().getPackageInfo(packageName, 0);
            if (installed.versionCode >= versionCode) {
                status = "installed";
            }
        } catch (Exception e) {
            // not installed
        }
        if ("none".equals(status)) {
            PackageState state = DownloadCache.getState(context, packageName, versionCode);
            if (state != null) {
                status = state.name().toLowerCase(Locale.ROOT);
            }
        }
        try {
            JSONObject app = new JSONObject();
            app.put("status", status);
            app.put("versionCode", versionCode);
            app.put("isXpk", isXpk);
            results.put(packageName, app);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return results;
    }

    /**
     * True when one of the apps (maps with "pkgName") is the package.
     */
    public static boolean containsPackage(String packageName, List<HashMap<String, String>> apps) {
        if (apps != null) {
            for (HashMap<String, String> app : apps) {
                if (packageName.equals(app.get("pkgName"))) {
                    return true;
                }
            }
        }
        return false;
    }

    public static void clearCookies() {
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookies(null);
        cookieManager.flush();
    }
}
