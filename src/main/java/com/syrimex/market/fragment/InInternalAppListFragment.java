/*
 * Lists installed non-system apps that pass the filter in loadApps for the app-move screen, sorted
 * by name. The list is built on a background task when the view is restored, and again on resume
 * if the AppMoveHost activity reports that a refresh is needed. Loading bypasses the base class's
 * loadData/showData path, which stays empty with isViewReady always false. A move tap logs a stat
 * event, marks the host for refresh, and starts an activity resolved from the app's category.
 */
package com.syrimex.market.fragment;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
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
import com.syrimex.market.util.thread.SelroVanAsyncTask;
import com.syrimex.market.widget.HintView;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

@PageName(value = "AppMoveHouseInternal")
public class InInternalAppListFragment extends SelroVanFragment implements AppMoveHouseItemFactory.OnMoveClickListener {
    private ListView listView;
    private HintView hintView;
    private AppMoveHost moveHost;

    @Override
    public final int getLayoutResId() {
        return R.layout.fragment_list;
    }

    /**
     * The host is kept only if the activity implements AppMoveHost. onDetach clears it, so later
     * calls skip the host.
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
        SwipeRefreshLayout refreshLayout = (SwipeRefreshLayout) findChildView(R.id.refresh_listFragment_refresh);
        listView = (ListView) findChildView(R.id.list_listFragment_content);
        hintView = (HintView) findChildView(R.id.hint_listFragment_hint);

        refreshLayout.setEnabled(false);

        listView.setDivider(getResources().getDrawable(R.drawable.shape_divider_list));

        loadApps();
    }

    /**
     * Always false, with loadData and showData left empty, because loadApps fills the list
     * directly.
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

    @Override
    public final void onDetach() {
        super.onDetach();

        moveHost = null;
    }

    private void loadApps() {
        // The loading hint shows only before the first result. Later reloads keep the old list
        // visible until new data arrives.
        if (listView.getAdapter() == null) {
            hintView.newLoadingBuilder().show();
        }
        // The activity is captured on the main thread and used by the background work.
        final Activity activity = getActivity();
        new SelroVanAsyncTask() {
            @Override
            public final Object doInBackground() {
                List<PackageInfo> packageInfos = activity.getPackageManager().getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);
                LinkedList<AppInfo> appInfos = new LinkedList<AppInfo>();
                AppInfo appInfo;
                for (PackageInfo packageInfo : packageInfos) {
                    // Skips packages with versionCode -1 and system apps. It keeps apps whose
                    // built AppInfo is non-null, has a category, has updateCount 0 and has rank 0
                    // or 2. An empty result becomes null, which shows the empty hint.
                    if (packageInfo.versionCode != -1 && !PackageUtil.isSystemApp(packageInfo.applicationInfo)) {
                        appInfo = PackageUtil.buildAppInfo(activity, packageInfo.applicationInfo);
                        if (appInfo != null && appInfo.category != null && appInfo.updateCount == 0 && (appInfo.rank == 0 || appInfo.rank == 2)) {
                            appInfos.add(appInfo);
                        }
                    }
                }
                if (appInfos.size() <= 0) {
                    appInfos = null;
                }
                if (appInfos != null) {
                    Collections.sort(appInfos, new AppMoveHouseActivity.NameComparator());
                }

                return appInfos;
            }

            @Override
            public final void onPostExecute(Object result) {
                // noinspection unchecked
                LinkedList<AppInfo> appInfos = (LinkedList<AppInfo>) result;
                super.onPostExecute(appInfos);

                // Skips all UI work if the fragment has left its activity by the time the task
                // finishes.
                if (getActivity() != null) {
                    if (appInfos != null && appInfos.size() > 0) {
                        // The first result creates the adapter with the factory flag true. Later
                        // results replace the data in the existing adapter.
                        if (listView.getAdapter() == null) {
                            me.evdanor.adapter.ItemListAdapter adapter = new me.evdanor.adapter.ItemListAdapter(appInfos);
                            adapter.addFactory(new AppMoveHouseItemFactory(InInternalAppListFragment.this, true));
                            listView.setAdapter(adapter);
                        } else {
                            me.evdanor.adapter.ItemListAdapter adapter = (me.evdanor.adapter.ItemListAdapter) listView.getAdapter();
                            adapter.setDataList(appInfos);
                            adapter.notifyDataSetChanged();
                        }
                        hintView.hide(false);
                    } else {
                        hintView.newEmptyBuilder(getString(R.string.hint_inInternalAppList_empty)).show();
                    }
                }
            }
        }.execute();
    }

    @Override
    public final void onMoveClick(AppInfo appInfo) {
        // Logs the move click before leaving, then marks the host so that onResume reloads the
        // list.
        StatFactory.createEventBuilder("removal_manager_click").param("update_click_type", "move").send(getActivity());

        if (moveHost != null) {
            moveHost.markNeedRefresh();
        }
        // The target comes from the app's category through MediaScanner.resolve and is started
        // through startActivitySafely.
        MediaScanner.startActivitySafely(getActivity(), MediaScanner.resolve(appInfo.category));
    }
}
