/*
 * Tells page script which packages are installed, either as a direct "true" or "false" answer for
 * one package or asynchronously as a JSON array passed to a named page function.
 */
package com.syrimex.market.feature.jsbridge2;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.syrimex.market.feature.jsbridge.api.TagStateCallback;
import com.syrimex.market.mainui.WebViewManager;
import com.syrimex.market.net.NullSafeJsonArray;
import com.syrimex.market.util.Pair;
import com.syrimex.market.util.PackageUtil;
import com.syrimex.market.util.StringUtils;

import java.util.ArrayList;

import org.json.JSONArray;

public final class InstalledAppsBridge implements TagStateCallback {

    Context context;
    WebViewManager callback;

    public InstalledAppsBridge(Context context, WebViewManager callback) {
        this.context = context;
        this.callback = callback;
    }

    /**
     * Starts a new HandlerThread on each call, so every request scans on its own thread; the page
     * callback is skipped when its name is empty or the WebViewManager is null.
     */
    public final void getInstalledApps(final String callbackFnName) {
        final HandlerThread thread = new HandlerThread("getInstalledApp");
        thread.start();
        // Collect the package list off the main thread, then call back into the page on the main thread
        new Handler(thread.getLooper()).post(new Runnable() {
            @Override
            public final void run() {
                ArrayList<Pair<String, String>> apps = PackageUtil.getInstalledVersions(InstalledAppsBridge.this.context);
                JSONArray jsonArray = new NullSafeJsonArray();
                for (Pair<String, String> app : apps) {
                    // Only the first value of each pair goes into the array handed to the page.
                    jsonArray.put(app.first);
                }
                final String packageNamesJson = jsonArray.toString();
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public final void run() {
                        if (!StringUtils.isEmpty(callbackFnName) && !StringUtils.isEmpty(packageNamesJson) && callback != null) {
                            callback.loadRaw("javascript:" + callbackFnName + "(" + packageNamesJson + ")");
                        }
                    }
                });
                // The thread quits once its single task has posted to the main looper; the
                // main-thread runnable does not need it.
                thread.quit();
            }
        });
    }

    /**
     * Returns the text "true" or "false" rather than a boolean, for the script side.
     */
    public final String isPackageInstalled(String pkgName) {
        if (PackageUtil.isPackageInstalled(context, pkgName)) {
            return "true";
        } else {
            return "false";
        }
    }

}
