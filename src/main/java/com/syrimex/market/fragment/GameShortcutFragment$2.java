package com.syrimex.market.fragment;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;
import android.view.View;

import com.syrimex.market.PrefsHelper;
import com.syrimex.market.adapter.itemfactory.ShortcutInstalledItemFactory;
import com.syrimex.market.model.AppInfo;
import com.syrimex.market.net.NullSafeJsonArray;
import com.syrimex.market.net.request.CheckGiftRequest;
import com.syrimex.market.util.Logger;
import com.syrimex.market.util.thread.SelroVanAsyncTask;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the cached installed-game list off the main thread and shows it before the live list
 * arrives.
 */
final class GameShortcutFragment$2 extends SelroVanAsyncTask {
    final GameShortcutFragment fragment;


    GameShortcutFragment$2(GameShortcutFragment fragment2) {
        super();
        fragment = fragment2;
    }

    public Object doInBackground() {
        return loadCachedGames();
    }

    public void onPostExecute(Object result) {
        List<AppInfo> cachedInstalledGameList = (List<AppInfo>) result;
        List<AppInfo> installedApps;
        if (fragment.getActivity() != null) {
            // A non-empty cache is shown at once and refreshed with keepContent true, so a failed
            // refresh keeps it. Otherwise the refresh runs with false, so a failure shows the
            // hint.
            if (cachedInstalledGameList != null && cachedInstalledGameList.size() > 0) {
                Logger.debug("ActivityShortcutGame", "installed game list from local cache");
                fragment.installedList = cachedInstalledGameList;

                if (fragment.installedList != null && fragment.installedList.size() > 0) {
                    installedApps = fragment.installedList;
                    List<String> packageNameList = new ArrayList<String>(installedApps
                            .size());

                    for (AppInfo installed : installedApps) {
                        packageNameList.add(installed.packageName);
                    }
                    // Gift badges are checked for the cached games too, not only for freshly
                    // loaded ones.
                    new CheckGiftRequest(fragment.getActivity(), packageNameList, new GameShortcutFragment$6(fragment, installedApps)).commitFor(fragment);
                    fragment.installedAdapter = new me.evdanor.a.a(fragment.installedList);
                    fragment.installedAdapter.a(new ShortcutInstalledItemFactory(fragment.new InstalledAppItemListener()));
                    fragment.installedGrid.setAdapter(fragment.installedAdapter);
                    fragment.installedGrid.setVisibility(View.VISIBLE);
                    fragment.noGameText.setVisibility(View.GONE);
                } else {
                    fragment.installedLayout.setVisibility(View.GONE);
                    fragment.noGameText.setVisibility(View.VISIBLE);
                }
                fragment.loadInstalledApps(true);
                return;
            }
            fragment.loadInstalledApps(false);
        }
    }

    /**
     * Returns null when nothing is cached or the cache is rejected. Otherwise it returns
     * still-installed games in stored order, possibly empty.
     */
    private List<AppInfo> loadCachedGames() {
        List<AppInfo> cachedInstalledGameList = null;

        Context context = fragment.getActivity();
        if (context == null) {
            return null;
        }
        String str = PrefsHelper.getString2(context, null, "KEY_CACHED_INSTALLED_GAME_LIST", null);
        if (str != null && !"".equals(str.trim())) {
            JSONArray jsonArray;
            try {
                jsonArray = new NullSafeJsonArray(str);
            } catch (JSONException e) {
                e.printStackTrace();
                Log.e("ActivityShortcutGame", "cachedInstalledGameList parse error");
                return null;
            }

            cachedInstalledGameList = new LinkedList<AppInfo>();

            PackageManager packageManager = context.getPackageManager();
            int size = jsonArray.length();
            for (int i = 0; i < size; i++) {
                JSONObject jsonObject = jsonArray.optJSONObject(i);
                // Null elements are skipped, not fatal.
                if (jsonObject == null) {
                    Log.e("ActivityShortcutGame", "cachedInstalledGameList optJSONObject error");
                } else if (!jsonObject.has("versionCode")) {
                    // A single entry without versionCode rejects the whole cache, and null leads
                    // to a fresh load.
                    return null;
                } else {

                    String packageName = jsonObject.optString("packageName");
                    if (packageName == null || "".equals(packageName.trim())) {
                        Logger.warn("ActivityShortcutGame", "not found packageName from " + jsonObject.toString());
                    } else {

                        ApplicationInfo applicationInfo;
                        try {
                            // Games uninstalled since caching are left out.
                            applicationInfo = packageManager.getApplicationInfo(packageName, 0);
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                            Logger.warn("ActivityShortcutGame", "app " + packageName + " uninstalled");
                            continue;
                        }
                        String appName = jsonObject.optString("appName");
                        if (appName == null || "".equals(appName.trim())) {
                            Logger.debug("ActivityShortcutGame", "not found appName from " + jsonObject.toString());
                            // A blank stored name falls back to the label the system reports.
                            appName = applicationInfo.loadLabel(packageManager).toString();
                        }

                        AppInfo appInfo = new AppInfo();
                        appInfo.packageName = packageName;
                        appInfo.appName = appName;
                        appInfo.versionCode = jsonObject.optInt("versionCode");

                        cachedInstalledGameList.add(appInfo);
                    }
                }
            }
        } else {
            Logger.debug("ActivityShortcutGame", "not found cachedInstalledGameList");
            return cachedInstalledGameList;
        }
        return cachedInstalledGameList;
    }

}
