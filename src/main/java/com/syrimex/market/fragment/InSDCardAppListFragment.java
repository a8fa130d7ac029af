/*
 * Lists installed non-system apps that pass the filter in loadApps for the SD card page of the
 * app-move screen, sorted by name. The list is built in an AsyncTask when the view is restored,
 * and again on resume when the AppMoveHost activity reports that a refresh is needed. The base
 * class's loadData/showData path is left empty, with isViewReady always false. A move tap logs a
 * stat event, marks the host for refresh, and starts an activity resolved from the app's category.
 */
package com.syrimex.market.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.syrimex.market.SelroVanFragment;
import com.syrimex.market.R;
import com.syrimex.market.activity.AppMoveHouseActivity;
import com.syrimex.market.adapter.itemfactory.AppMoveHouseItemFactory;
import com.syrimex.market.feature.appmove.AppMoveHost;
import com.syrimex.market.log.PageName;
import com.syrimex.market.log.StatFactory;
import com.syrimex.market.mainui.ScrollToTopHelper;
import com.syrimex.market.model.AppInfo;
import com.syrimex.market.util.MediaScanner;
import com.syrimex.market.util.PackageUtil;
import com.syrimex.market.widget.HintView;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

@PageName(value = "AppMoveHouseSDCard")
public class InSDCardAppListFragment extends SelroVanFragment implements AppMoveHouseItemFactory.OnMoveClickListener {
    private ListView listView;
    private HintView hintView;
    private AppMoveHost moveHost;

    @Override
    public final int getLayoutResId() {
        return R.layout.fragment_list;
    }

    /**
     * The host is kept only if the activity implements AppMoveHost.
     */
    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);

        if (activity instanceof AppMoveHost) {
            moveHost = (AppMoveHost) activity;
        }
    }

    @Override
    public final void onViewStateRestored(View view, Bundle savedInstanceState) {
        listView = (ListView) findChildView(R.id.list_listFragment_content);
        hintView = (HintView) findChildView(R.id.hint_listFragment_hint);

        findChildView(R.id.refresh_listFragment_refresh).setEnabled(false);

        listView.setDivider(getResources().getDrawable(R.drawable.shape_divider_list));

        loadApps();
    }

    /**
     * Always false, with loadData and showData left empty, because loadApps fills the list itself.
     */
    @Override
    public final boolean isViewReady() {
        return false;
    }

    @Override
    public final void loadData() {

    }

    @Override
    public final void showData() {

    }

    @Override
    public final void scrollToTop() {
        ScrollToTopHelper.scrollListToTop(listView);
    }

    @Override
    public final void onResume() {
        super.onResume();

        // onMoveClick sets the host's refresh flag before leaving, so returning here reloads the
        // list.
        if (moveHost != null && moveHost.needsRefresh()) {
            loadApps();
        }
    }

    private void loadApps() {
        // The loading hint shows only before the first result. Later reloads keep the current list
        // visible.
        if (listView.getAdapter() == null) {
            hintView.newLoadingBuilder().show();
        }

        new AsyncTask() {
            @Override
            protected final Object doInBackground(Object[] params) {
                // getActivity is checked in the background before the query and before each
                // buildAppInfo. If the fragment is detached, the query is skipped and null is
                // returned. If it detaches during the loop, the loop stops, and the apps gathered
                // so far are still sorted and returned.
                Context context = getActivity();
                LinkedList<AppInfo> appInfos = null;

                if (context != null) {
                    List<PackageInfo> packageInfos = context.getPackageManager().getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);
                    appInfos = new LinkedList<AppInfo>();
                    AppInfo appInfo;
                    for (PackageInfo packageInfo : packageInfos) {
                        if (packageInfo.versionCode != -1 && !PackageUtil.isSystemApp(packageInfo.applicationInfo)) {
                            if (getActivity() != null) {
                                appInfo = PackageUtil.buildAppInfo(getActivity(), packageInfo.applicationInfo);
                                // Keeps apps whose AppInfo is non-null, has a category, has
                                // updateCount 1 and has rank 0, 2 or -1. Packages with versionCode
                                // -1 and system apps are skipped before this.
                                if (appInfo != null && appInfo.category != null && appInfo.updateCount == 1 && (appInfo.rank == 0 || appInfo.rank == 2 || appInfo.rank == -1)) {
                                    appInfos.add(appInfo);
                                }
                            } else {
                                break;
                            }
                        }
                    }
                    // An empty list becomes null, so onPostExecute shows the empty hint.
                    if (appInfos.size() <= 0) {
                        appInfos = null;
                    }
                }

                if (appInfos != null) {
                    Collections.sort(appInfos, new AppMoveHouseActivity.NameComparator());
                }

                return appInfos;
            }

            @SuppressWarnings("unchecked")
            @Override
            protected final void onPostExecute(Object o) {
                LinkedList<AppInfo> appInfos = (LinkedList<AppInfo>) o;
                super.onPostExecute(appInfos);

                // Skips UI work if the fragment has left its activity by the time the task
                // finishes.
                if (getActivity() != null) {
                    if (appInfos != null && appInfos.size() > 0) {
                        // The first result creates the adapter with the factory flag false. Later
                        // results swap the data in the existing adapter.
                        if (listView.getAdapter() == null) {
                            me.evdanor.adapter.ItemListAdapter adapter = new me.evdanor.adapter.ItemListAdapter(appInfos);
                            adapter.addFactory(new AppMoveHouseItemFactory(InSDCardAppListFragment.this, false));
                            listView.setAdapter(adapter);
                        } else {
                            me.evdanor.adapter.ItemListAdapter adapter = (me.evdanor.adapter.ItemListAdapter) listView.getAdapter();
                            adapter.setDataList(appInfos);
                            adapter.notifyDataSetChanged();
                        }
                        hintView.hide(false);
                    } else {
                        hintView.newEmptyBuilder(getString(R.string.hint_inSdCardAppList_empty)).show();
                    }
                }
            }
        }.execute();
    }

    @Override
    public final void onMoveClick(AppInfo appInfo) {
        // Logs the move click and marks the host so the list reloads on return, then starts the
        // activity that MediaScanner resolves from the app's category.
        StatFactory.createEventBuilder("removal_manager_click").param("update_click_type", "move").send(getActivity());
        if (moveHost != null) {
            moveHost.markNeedRefresh();
        }
        MediaScanner.startActivitySafely(getActivity(), MediaScanner.resolve(appInfo.category));
    }

}
