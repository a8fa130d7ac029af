package com.syrimex.market.fragment;

import android.view.View;

import com.syrimex.market.PrefsHelper;
import com.syrimex.market.adapter.itemfactory.ShortcutInstalledItemFactory;
import com.syrimex.market.feature.installed.GameShortcut;
import com.syrimex.market.model.AppInfo;
import com.syrimex.market.net.NullSafeJsonArray;
import com.syrimex.market.net.NullSafeJsonObject;
import com.syrimex.market.net.request.CheckGiftRequest;
import com.syrimex.market.util.PackageUtil;
import com.syrimex.market.util.Logger;
import com.syrimex.market.util.thread.SelroVanAsyncTask;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

final class GameShortcutFragment$5 extends SelroVanAsyncTask {
    /**
     * Set in the background when the new cache string equals the stored one. The post step then
     * leaves the grid as it is.
     */
    private boolean uiUnchanged;
    final GameShortcutFragment fragment;
    final ArrayList packageNameList;


    GameShortcutFragment$5(GameShortcutFragment fragment2, ArrayList arraylist) {
        super();
        fragment = fragment2;
        
        packageNameList = arraylist;
    }

    public Object doInBackground() {
        return buildCachedList();
    }

    public void onPostExecute(Object result) {
        ArrayList cachedInstalledAppList = (ArrayList)result;
        if(fragment.getActivity() != null && !uiUnchanged) {
            fragment.installedList = cachedInstalledAppList;
            
            List<AppInfo> installedApps;
            if(fragment.installedList != null && fragment.installedList.size() > 0) {
                installedApps = fragment.installedList;
                List<String> packageNameList = new ArrayList<String>(installedApps.size());

                for (AppInfo installed : installedApps) {
                    packageNameList.add(installed.packageName);
                }
                new CheckGiftRequest(fragment.getActivity(), packageNameList,
                        new GameShortcutFragment$6(fragment, installedApps)).commitFor(fragment);
                fragment.installedAdapter = new me.evdanor.a.a(fragment.installedList);
                fragment.installedAdapter.a(new ShortcutInstalledItemFactory(fragment.new InstalledAppItemListener()));
                fragment.installedGrid.setAdapter(fragment.installedAdapter);
                fragment.installedLayout.setVisibility(View.VISIBLE);
                fragment.installedGrid.setVisibility(View.VISIBLE);
                fragment.noGameText.setVisibility(View.GONE);
            } else {
                fragment.installedLayout.setVisibility(View.GONE);
                fragment.noGameText.setVisibility(View.VISIBLE);
            }
        }
    }

    private ArrayList<AppInfo> buildCachedList() {
        if (fragment.getActivity() == null) {
            return null;
        }
            String gameList = PrefsHelper.getString2(fragment.getActivity(), null, "shortcut_game", "");
            // ArrayList.toString gives "[a, b]". The stored "shortcut_game" value is compared in
            // that form.
            String newGame = packageNameList == null ? "" : packageNameList.toString();

            if(!newGame.equals(gameList))
            {
                Logger.debug("ActivityShortcutGame", "installed game list changed");
                if(packageNameList != null && packageNameList.size() > 0)
                    GameShortcut.refreshGameShortcut(fragment.getActivity(), packageNameList);
            }
            // No games: the cache is cleared and null returned, so the post step shows the empty
            // text.
            if(packageNameList == null || packageNameList.size() == 0)
            {
                Logger.warn("ActivityShortcutGame", "clean cached installed game list");
                PrefsHelper.putString(fragment.getActivity(), null, "KEY_CACHED_INSTALLED_GAME_LIST", null);
                return null;
            }

            android.support.v4.app.FragmentActivity activity = fragment.getActivity();
            ArrayList<AppInfo> array = new ArrayList<AppInfo>(packageNameList.size());
            // One AppInfo per package, so array is as long as packageNameList.
            for(Iterator it = packageNameList.iterator(); it.hasNext(); array.add(PackageUtil.getInstalledAppInfo(activity, (String)it.next())));
            Collections.sort(array, new Comparator() {

                Collator collator;

                public int compare(Object obj, Object obj1)
                {
                    AppInfo ii = (AppInfo)obj;
                    AppInfo ii1 = (AppInfo)obj1;
                    return collator.compare(ii.appName, ii1.appName);
                }

                
                {
                    
                    // Names sort by Chinese collation rather than raw character codes.
                    collator = Collator.getInstance(Locale.CHINA);
                }
            }
);
            String cachedInstalledAppList;
            if(array.size() == 0) {
                Logger.warn("ActivityShortcutGame", "clean cached installed game list");
                cachedInstalledAppList = null;
            } else {
                NullSafeJsonArray jsonArray = new NullSafeJsonArray();
                int size = packageNameList.size();
                for(int i = 0; i < size; i++)
                {
                    AppInfo appInfo = (AppInfo)array.get(i);
                    JSONObject jsonObject = new NullSafeJsonObject();
                    try
                    {
                    	jsonObject.put("packageName", appInfo.packageName);
                        jsonObject.put("appName", appInfo.appName);
                        // versionCode must be written, because the cache reader rejects the whole
                        // cache without it.
                        jsonObject.put("versionCode", appInfo.versionCode);
                    }
                    catch(JSONException e)
                    {
                        e.printStackTrace();
                        // An entry that fails to serialize is left out of the cache only. It stays
                        // in the returned list.
                        continue;
                    }
                    jsonArray.put(jsonObject);
                }

                cachedInstalledAppList = jsonArray.toString();
                Logger.debug("ActivityShortcutGame", "update cached installed game list");

                // Equal to the stored cache means the cached list already shown is current.
                uiUnchanged = cachedInstalledAppList.equals(PrefsHelper.getString2(fragment.getActivity(), null, "KEY_CACHED_INSTALLED_GAME_LIST", null));
                if(uiUnchanged) {
                    Logger.debug("ActivityShortcutGame", "no update ui");
                }
            }
            PrefsHelper.putString(fragment.getActivity(), null, "KEY_CACHED_INSTALLED_GAME_LIST", cachedInstalledAppList);
            return array;
    }

}
