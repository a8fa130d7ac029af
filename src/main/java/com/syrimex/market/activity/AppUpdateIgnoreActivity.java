/*
 * Lists updates the user has ignored in two sections, ignored for this version and ignored
 * forever, loaded by LoadIgnoredTask through a content query. Tapping cancel-ignore on a row
 * clears both flags, rebuilds the list and sets RESULT_OK, so AppUpdateActivity reloads its
 * updates when this screen returns. The screen is opened through start7 with request code 257.
 */
package com.syrimex.market.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import com.syrimex.market.BaseActivity2;
import com.syrimex.market.R;
import com.syrimex.market.adapter.PinnedSectionAdapter;
import com.syrimex.market.adapter.itemfactory.SortSectionItemFactory;
import com.syrimex.market.adapter.itemfactory.UpdateItemFactory;
import com.syrimex.market.sql.SqlQuerier;
import com.syrimex.market.download.DownloadHelper;
import com.syrimex.market.download.LocalAppDao;
import com.syrimex.market.download.LocalAppInfo;
import com.syrimex.market.log.PageName;
import com.syrimex.market.log.StatFactory;
import com.syrimex.market.mainui.ScrollToTopHelper;
import com.syrimex.market.widget.HintView;
import com.syrimex.market.widget.PinnedSectionListView;

import java.util.ArrayList;

@PageName(value = "IgnoreUpdate")
public class AppUpdateIgnoreActivity extends BaseActivity2 implements UpdateItemFactory.UpdateListener {

    private HintView hintView;
    private PinnedSectionListView listView;
    private PinnedSectionAdapter adapter;

    /**
     * Query result; null when LoadIgnoredTask returns early.
     */
    private ArrayList<LocalAppInfo> ignoredUpdates;
    private ArrayList<Object> items;
    private LoadIgnoredTask loadTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_app_update_ignore);
        setTitle(R.string.title_updateIgnore);

        listView = (PinnedSectionListView) findViewById(R.id.list_appUpateIgnore_list);
        hintView = (HintView) findViewById(R.id.hint_appUpateIgnore_hint);

        // The loading hint stays until LoadIgnoredTask either hides it or replaces it with the
        // empty hint.
        hintView.newLoadingBuilder().show();
        loadTask = new LoadIgnoredTask(getBaseContext());
        loadTask.execute();
    }

    @Override
    public final void scrollToTop() {
        ScrollToTopHelper.scrollListToTop(listView);
    }

    @Override
    public final void onCancelIgnoreClick(LocalAppInfo info) {
        setResult(RESULT_OK, new Intent());
        info.toAppItem().highlighted = false;
        info.toAppItem().incompatibleFlag = false;
        buildItemList();
        if (items != null && items.size() > 0) {
            adapter.notifyDataSetChanged();
        } else {
            hintView.newEmptyBuilder(getString(R.string.hint_updateIgnore_empty)).withRecommend(getPageLog(), this).show();
        }
        // Passes false, false for the package, unlike the true, false or true, true that
        // AppUpdateActivity passes when ignoring.
        DownloadHelper.startDownload(getBaseContext(), info.toAppItem().category, false, false);
        StatFactory.createEvent("cancel").lookup(info.toAppItem().appId).submit(getBaseContext());
    }

    @Override
    public final void onIgnoreClick(LocalAppInfo info) {

    }

    @Override
    public final void onIgnoreForeverClick(LocalAppInfo info) {

    }

    @Override
    public final void onContentClick2(LocalAppInfo info) {
        startActivity(AppDetailActivity.createIntent(this, info.toAppItem().appId, info.toAppItem().category));
        StatFactory.createEvent("app").lookup(info.toAppItem().appId).submit(getBaseContext());
    }

    /**
     * incompatibleFlag is tested first, so an entry with both flags set lands in the forever
     * section, and one with neither is skipped, which is how a cancelled ignore disappears. Each
     * non-empty section gets a header holding its count.
     */
    private void buildItemList() {
        if (items == null) {
            items = new ArrayList<Object>();
        } else {
            items.clear();
        }
        ArrayList<LocalAppInfo> hasIgnorApps = new ArrayList<LocalAppInfo>();
        ArrayList<LocalAppInfo> ignoreForeverApps = new ArrayList<LocalAppInfo>();
        if (ignoredUpdates != null && ignoredUpdates.size() > 0) {
            for (LocalAppInfo info : ignoredUpdates) {
                if (info != null) {
                    if (info.toAppItem().incompatibleFlag) {
                        ignoreForeverApps.add(info);
                    } else if (info.toAppItem().highlighted) {
                        hasIgnorApps.add(info);
                    }
                }
            }
        }
        if (hasIgnorApps.size() > 0) {
            items.add(getString(R.string.text_updateIgnore_has_ignore, hasIgnorApps.size()));
            items.addAll(hasIgnorApps);
        }
        if (ignoreForeverApps.size() > 0) {
            items.add(getString(R.string.text_updateIgnore_ignore_forever, ignoreForeverApps.size()));
            items.addAll(ignoreForeverApps);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling keeps onPostExecute from touching views after destruction.
        if (loadTask != null && !loadTask.isCancelled()) {
            loadTask.cancel(true);
            loadTask = null;
        }
    }

    public static void start7(Activity context) {
        Intent intent = new Intent(context, AppUpdateIgnoreActivity.class);
        // Request code 257 is the value AppUpdateActivity.onActivityResult checks before
        // reloading.
        context.startActivityForResult(intent, 257);
    }

    final class LoadIgnoredTask extends AsyncTask<Void, Object, ArrayList<LocalAppInfo>> {
        private Context context;

        LoadIgnoredTask(Context context) {
            this.context = context;
        }

        @Override
        protected ArrayList<LocalAppInfo> doInBackground(Void... params) {
            // Returns null, which leads to the empty hint, whenever
            // DownloadHelper.isFeatureDisabled reports false.
            if (!DownloadHelper.isFeatureDisabled(context)) {
                return null;
            }
            SqlQuerier querier = new SqlQuerier(LocalAppInfo.localUri);
            // Column names are formatted in and values bound as arguments. The query keeps rows
            // with is_update=1 and either ignore flag set to 1, excluding package_name
            // "com.syrimex.market", sorted by app name descending.
            querier.selection = String.format("%s=? AND (%s=? OR %s=?) AND %s!=?",
                    "is_update",
                    "is_ignored_update",
                    "ignore_update_forever",
                    "package_name");
            querier.selectionArgs = new String[]{"1", "1", "1", "com.syrimex.market"};
            querier.sortOrder = "app_name DESC";
            // Each matching row is turned into a LocalAppInfo by LocalAppDao.LocalAppLoader.
            ArrayList<LocalAppInfo> result = querier.queryAll(context, new LocalAppDao.LocalAppLoader(context));
            return result;
        }

        @Override
        protected void onPostExecute(ArrayList<LocalAppInfo> result) {
            super.onPostExecute(result);
            ignoredUpdates = result;
            // The adapter is created only when rows exist; with a null or empty result only the
            // empty hint is shown.
            if (result != null && result.size() > 0) {
                buildItemList();
                adapter = new PinnedSectionAdapter(items);
                adapter.addItemFactory(new SortSectionItemFactory());
                adapter.addItemFactory(new UpdateItemFactory(AppUpdateIgnoreActivity.this));
                listView.setAdapter(adapter);
                hintView.hide(false);
            } else {
                hintView.newEmptyBuilder(getString(R.string.hint_updateIgnore_empty)).withRecommend(getPageLog(), AppUpdateIgnoreActivity.this).show();
            }
        }
    }
}
