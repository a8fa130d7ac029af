/*
 * Lists local app rows whose is_xpk and is_system_app are both 0, other than the market's own
 * package, each with an auto-update checkbox, grouped under pinned section headers for the chosen
 * sort order. Each load runs in an AppListTask: doInBackground queries the local-app provider and
 * calls sortAndGroup to label each app and insert header strings, then onPostExecute fills the
 * adapter, the select-all box and the count text. Toolbar sort choices and content-change
 * notifications both go through sortOrder, which cancels any running task before starting a new
 * one. Checkbox toggles write the auto_update column directly, and onDestroy copies the
 * auto-updatable set into a preference before calling AutoUpdateUtil.
 */
package com.syrimex.market.activity;

import android.content.Context;
import android.database.ContentObserver;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.syrimex.market.BaseActivity2;
import com.syrimex.market.R;
import com.syrimex.market.adapter.PinnedSectionAdapter;
import com.syrimex.market.adapter.itemfactory.AutoUpdateManageItemFactory;
import com.syrimex.market.adapter.itemfactory.SortSectionItemFactory;
import com.syrimex.market.download.DownloadHelper;
import com.syrimex.market.download.LocalAppDao;
import com.syrimex.market.download.LocalAppInfo;
import com.syrimex.market.download.LocalAppObservers;
import com.syrimex.market.log.PageName;
import com.syrimex.market.log.StatFactory;
import com.syrimex.market.mainui.ScrollToTopHelper;
import com.syrimex.market.sql.SqlQuerier;
import com.syrimex.market.sql.SqlUpdater;
import com.syrimex.market.util.AutoUpdateUtil;
import com.syrimex.market.util.DateUtil;
import com.syrimex.market.util.PinyinHelper;
import com.syrimex.market.widget.FontDrawable;
import com.syrimex.market.widget.HintView;
import com.syrimex.market.widget.PinnedSectionListView;
import com.syrimex.market.widget.simpletoolbar.SimpleMenu;
import com.syrimex.market.widget.simpletoolbar.SimpleToolbar;
import com.syrimex.market.widget.simpletoolbar.TextIconMenu;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

@PageName(value = "AutoUpdateManage")
public class AutoUpdateManageActivity extends BaseActivity2 implements AutoUpdateManageItemFactory.OnAutoUpdateCheckListener {
    CheckBox selectAllBox;
    private PinnedSectionAdapter adapter;
    private ContentObserver observer;
    /**
     * Last list loaded by AppListTask; written on the background thread, then read by
     * onPostExecute to choose between the list and the empty hint and to count selections.
     */
    private ArrayList<LocalAppInfo> appInfos;
    private HintView hintView;
    private PinnedSectionListView listView;
    private TextView selectCountText;
    /**
     * Current sort clause. It starts as name order to agree with the menu item preselected in
     * onToolbarAttached, and the observer reuses it when reloading.
     */
    String sortOrder = "app_name DESC";
    /**
     * The load in flight, if any; each sortOrder call cancels it and replaces it.
     */
    AppListTask loadTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auto_update_manage);

        setTitle(R.string.title_auto_update_manage);
        listView = (PinnedSectionListView) findViewById(R.id.list_autoUpdateManager_list);
        hintView = (HintView) findViewById(R.id.hint_autoUpdateManager_hint);
        selectCountText = (TextView) findViewById(R.id.text_autoUpdateManager_selectCount);
        selectAllBox = (CheckBox) findViewById(R.id.checkbox_autoUpdateManager_selectAll);
        selectAllBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                Context context = getBaseContext();
                boolean checked =selectAllBox.isChecked();
                // Uses the same three-condition filter as the list query, so select-all changes
                // every row the list can show, including rows not scrolled into view.
                SqlUpdater updater = new SqlUpdater(LocalAppInfo.localUri).put("auto_update", Integer.valueOf(checked ? 1 : 0));
                updater.selection = String.format("%s=? AND %s=? AND %s!=?", "is_xpk", "is_system_app", "package_name");
                updater.selectionArgs = new String[]{"0", "0", "com.syrimex.market"};
                updater.execute(context);
                StatFactory.createEvent("checked_all").send(selectAllBox.getContext());
            }
        });
        // The first load uses the field's default name order.
        loadTask = new AppListTask(sortOrder);
        loadTask.execute();

        // The observer is created only once per instance and is unregistered in onDestroy.
        if (observer == null) {
            observer = new ContentObserver(new Handler()) {
                @Override
                public void onChange(boolean selfChange) {
                    super.onChange(selfChange);
                    sortOrder(sortOrder);
                }
            };
        }
        LocalAppObservers.registerSafely(this, observer);
    }

    @Override
    public final void scrollToTop() {
        ScrollToTopHelper.scrollListToTop(listView);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalAppObservers.unregisterSafely(this, observer);
        // A cancelled AsyncTask does not deliver onPostExecute, so this keeps a late result from
        // touching the views of a destroyed activity.
        if (loadTask != null && !loadTask.isCancelled()) {
            loadTask.cancel(true);
            loadTask = null;
        }

        StringBuilder sb = new StringBuilder();
        ArrayList<String> pkgList = new ArrayList<String>();
        ArrayList<LocalAppInfo> autoUpdatableApps = LocalAppDao.getAutoUpdatableApps(this);
        if (null != autoUpdatableApps && autoUpdatableApps.size() > 0) {
            for (LocalAppInfo info : autoUpdatableApps) {
                pkgList.add(info.toAppItem().category);
            }
        }

        // Joins the category values with semicolons, e.g. a, b, c give "a;b;c"; with no
        // auto-updatable apps the empty string is still written, replacing the previous value.
        if (pkgList.size() > 0) {
            for (int i = 0; i < pkgList.size(); i++) {
                if (i != 0) {
                    sb.append(";");
                }
                sb.append(pkgList.get(i));
            }
        }
        AutoUpdateUtil.putPrefString(this, "auto_update", sb.toString());
        AutoUpdateUtil.startAutoUpdateIfAllowed(this);
    }

    @Override
    public void onToolbarAttached(SimpleToolbar toolbar) {
        super.onToolbarAttached(toolbar);
        // Three sort options whose clause strings must match the branches in sortAndGroup exactly.
        // Name is preselected to match the initial sortOrder value.
        SimpleMenu sortMenu = new SimpleMenu(getBaseContext())
                .setIcon(FontDrawable.Icon.SORT_NAME)
                .addItem(new TextIconMenu(getBaseContext())
                        .setTextRes(R.string.menu_sort_by_name)
                        .setIcon(FontDrawable.Icon.SORT_NAME)
                        .setClickListener(new TextIconMenu.MenuClickListener() {
                            @Override
                            public void onMenuClick(SimpleMenu menu, TextIconMenu menuItem) {
                                // Each handler marks its item, sets the menu icon to match,
                                // reloads in the new order and logs which sort was chosen.
                                menuItem.select();
                                menu.setIcon(FontDrawable.Icon.SORT_NAME);
                                sortOrder("app_name DESC");

                                StatFactory.createEventBuilder("uninstall_manager_sort").put("manage_sort_type", "name").send(getBaseContext());
                            }
                        })
                        .select()
                )
                .addItem(new TextIconMenu(getBaseContext())
                        .setTextRes(R.string.menu_sort_by_size)
                        .setIcon(FontDrawable.Icon.SORT_SIZE)
                        .setClickListener(new TextIconMenu.MenuClickListener() {
                            @Override
                            public void onMenuClick(SimpleMenu menu, TextIconMenu menuItem) {
                                menuItem.select();
                                menu.setIcon(FontDrawable.Icon.SORT_SIZE);
                                sortOrder("size DESC");

                                StatFactory.createEventBuilder("uninstall_manager_sort").put("manage_sort_type", "size").send(getBaseContext());
                            }
                        })
                )
                .addItem(new TextIconMenu(getBaseContext())
                        .setTextRes(R.string.menu_sort_by_time)
                        .setIcon(FontDrawable.Icon.SORT_TIME)
                        .setClickListener(new TextIconMenu.MenuClickListener() {
                            @Override
                            public void onMenuClick(SimpleMenu menu, TextIconMenu menuItem) {
                                menuItem.select();
                                menu.setIcon(FontDrawable.Icon.SORT_TIME);
                                sortOrder("last_modified_time DESC");

                                StatFactory.createEventBuilder("uninstall_manager_sort").put("manage_sort_type", "time").send(getBaseContext());
                            }
                        })
                );
        toolbar.addMenuItem(sortMenu);
    }

    /**
     * Restarts the load for the given clause. The old task is cancelled first so that a slower
     * earlier load cannot overwrite the list built for the newer order.
     */
    private void sortOrder(String order) {
        this.sortOrder = order;
        if (loadTask != null && !loadTask.isCancelled()) {
            loadTask.cancel(true);
            loadTask = null;
        }
        loadTask = new AppListTask(sortOrder);
        loadTask.execute();
    }


    @Override
    public void onAutoUpdateChecked(LocalAppInfo info, boolean isAutoUpdate) {
        Context context = getBaseContext();
        String packageName = info.toAppItem().category;
        SqlUpdater updater = new SqlUpdater(LocalAppInfo.localUri).put("auto_update", Integer.valueOf(isAutoUpdate ? 1 : 0));
        updater.selection = String.format("%s=?", "package_name");
        updater.selectionArgs = new String[]{packageName};
        updater.execute(context);
    }

    /**
     * Background load for one sort clause. Each instance keeps its own copy of the clause, so a
     * later change to the activity's field does not alter a load already running.
     */
    final class AppListTask extends AsyncTask {
        String sortOrder;
        private LocalAppInfo.IndexLetterComparator comparator;

        AppListTask(String order) {
            this.sortOrder = order;
            this.comparator = new LocalAppInfo.IndexLetterComparator();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            Context context = getBaseContext();
            ArrayList<LocalAppInfo> appInfos = null;
            // Without a base context nothing is queried and null is returned.
            if (context != null) {
                Context queryContext = getBaseContext();
                String order = sortOrder;
                // The query runs only when isFeatureDisabled returns true. Otherwise appInfos
                // stays null, which sortAndGroup turns into null and onPostExecute into the empty
                // hint.
                if (DownloadHelper.isFeatureDisabled(queryContext)) {
                    SqlQuerier querier = new SqlQuerier(LocalAppInfo.localUri);
                    querier.selection = String.format("%s=? AND %s=? AND %s!=?", "is_xpk", "is_system_app", "package_name");
                    querier.selectionArgs = new String[]{"0", "0", "com.syrimex.market"};
                    // A null clause falls back to name order.
                    querier.sortOrder = order == null ? "app_name DESC" : order;
                    appInfos = querier.queryAll(queryContext, new LocalAppDao.LocalAppLoader(queryContext));
                }
                AutoUpdateManageActivity.this.appInfos = appInfos;
                return sortAndGroup(AutoUpdateManageActivity.this.appInfos);
            }
            return null;
        }
        @Override
        protected final void onPostExecute(Object result) {
            // Result is the flattened list of header strings and LocalAppInfo items, or null.
            ArrayList<Object> data = (ArrayList<Object>) result;
            if (appInfos != null && appInfos.size() > 0) {
                // The adapter is built once with two factories, one for app rows and one for
                // section headers; later loads only swap its items.
                if (adapter == null) {
                    adapter = new PinnedSectionAdapter(data);
                    adapter.addItemFactory(new AutoUpdateManageItemFactory(AutoUpdateManageActivity.this));
                    adapter.addItemFactory(new SortSectionItemFactory());
                    listView.setAdapter(adapter);
                } else {
                    adapter.setItems(data);
                    adapter.notifyDataSetChanged();
                }

                // Counts apps whose isFree flag is set. The select-all box is checked only when
                // every loaded app counts, e.g. 3 of 3 checks it and 2 of 3 leaves it clear.
                int selectedCount = 0;
                if (appInfos != null && appInfos.size() > 0) {
                    for (LocalAppInfo appInfo : appInfos) {
                        if (appInfo.toAppItem().isFree) {
                            selectedCount++;
                        }
                    }
                }
                boolean checked = appInfos != null && selectedCount == appInfos.size();
                selectAllBox.setChecked(checked);
                selectCountText.setText(getString(R.string.text_auto_update_manage_select_count, selectedCount));
                hintView.hide(true);
            } else {
                hintView.newEmptyBuilder(getString(R.string.hint_auto_update_manage_empty)).show();
            }
        }

        /**
         * Writes a section label into each app's itemDescriptionShort according to sortOrder, then
         * flattens the list into headers and items. Null or empty input returns null.
         */
        private ArrayList<Object> sortAndGroup(ArrayList<LocalAppInfo> appItems) {
            if (appItems == null || appItems.size() == 0) {
                return null;
            }

            // Name order labels each app by the first letter of the pinyin of its packageName.
            // Only this branch re-sorts in memory, with IndexLetterComparator; the other branches
            // keep the provider's ORDER BY.
            if ("app_name DESC".equals(sortOrder)) {
                for (LocalAppInfo appInfo : appItems) {
                    try {
                        String pinyinStr = PinyinHelper.toPinyin(appInfo.toAppItem().packageName.trim());
                        // Stays 0 when the string is empty or holds only non-breaking spaces, and
                        // that char maps to "#".
                        char indexChar = 0;
                        // first character that is not a non-breaking space
                        for (int i = 0; i < pinyinStr.length(); i++) {
                            if (160 != (int) pinyinStr.charAt(i)) {
                                indexChar = pinyinStr.charAt(i);
                                break;
                            }
                        }
                        String pyc = String.valueOf(indexChar).toUpperCase();
                        // Only A to Z become labels. Digits, symbols, the 0 char and any exception
                        // from the conversion all fall into "#".
                        if (pyc.matches("[A-Z]")) {
                            appInfo.toAppItem().itemDescriptionShort = pyc.toUpperCase();
                        } else {
                            appInfo.toAppItem().itemDescriptionShort = "#";
                        }

                    } catch (Exception e) {
                        appInfo.toAppItem().itemDescriptionShort = "#";
                    }
                }
                Collections.sort(appItems, comparator);
            } else if ("size DESC".equals(sortOrder)) {
                for (LocalAppInfo appInfo : appItems) {
                    // Buckets use strict greater-than, so exactly 200 MiB (209,715,200 bytes)
                    // lands in 40MB-200MB, and exactly 5 MiB goes to the less-than-5MB bucket.
                    if (appInfo.toAppItem().sizeBytes > 200 * 1024 * 1024) {
                        appInfo.toAppItem().itemDescriptionShort = getString(R.string.text_more_than) + "200MB";
                    } else if (appInfo.toAppItem().sizeBytes > 40 * 1024 * 1024) {
                        appInfo.toAppItem().itemDescriptionShort = "40MB-200MB";
                    } else if (appInfo.toAppItem().sizeBytes > 10 * 1024 * 1024) {
                        appInfo.toAppItem().itemDescriptionShort = "10MB-40MB";
                    } else if (appInfo.toAppItem().sizeBytes > 5 * 1024 * 1024) {
                        appInfo.toAppItem().itemDescriptionShort = "5MB-10MB";
                    } else {
                        appInfo.toAppItem().itemDescriptionShort = getString(R.string.text_less_than) + "5MB";
                    }
                }
            } else if ("last_modified_time DESC".equals(sortOrder)) {
                // Elapsed time from now picks the bucket. A timestamp in the future gives a
                // negative interval and counts as today.
                long time = Calendar.getInstance(DateUtil.defaultTimeZone).getTimeInMillis();
                for (LocalAppInfo appInfo : appItems) {
                    long interval = time - appInfo.toAppItem().timeStamp;
                    if (interval < (1000 * 60 * 60 * 24)) {
                        appInfo.toAppItem().itemDescriptionShort = getString(R.string.text_date_today);
                    } else if (interval < (1000 * 60 * 60 * 24 * 7)) {
                        appInfo.toAppItem().itemDescriptionShort = getString(R.string.text_date_within_week);
                    } else if (interval < (1000L * 60 * 60 * 24 * 30)) {
                        appInfo.toAppItem().itemDescriptionShort = getString(R.string.text_date_within_month);
                    } else if (interval < (1000L * 60 * 60 * 24 * 90)) {
                        appInfo.toAppItem().itemDescriptionShort = getString(R.string.text_date_within_three_month);
                    } else {
                        appInfo.toAppItem().itemDescriptionShort = getString(R.string.text_date_three_month_ago);
                    }
                }
            }
            // Inserts a label string before the first item and before any item whose label differs
            // from the previous one, e.g. labels A, A, B give [A, a1, a2, B, b1]. Only neighbours
            // are compared, so the list must already be ordered by label.
            ArrayList<Object> newAppInfos = new ArrayList<Object>();
            for (int i = 0; i < appItems.size(); i++) {
                // The first item always gets a header, even when its label is null.
                if (i == 0) {
                    newAppInfos.add(appItems.get(i).toAppItem().itemDescriptionShort);
                    newAppInfos.add(appItems.get(i));
                    continue;
                }

                LocalAppInfo beforeItem = appItems.get(i - 1);
                LocalAppInfo nowItem = appItems.get(i);
                // When either label is null, no header is inserted and the item joins the previous
                // section.
                if (beforeItem.toAppItem().itemDescriptionShort != null
                        && nowItem.toAppItem().itemDescriptionShort != null
                        && !beforeItem.toAppItem().itemDescriptionShort.equals(nowItem.toAppItem().itemDescriptionShort)) {
                    newAppInfos.add(nowItem.toAppItem().itemDescriptionShort);
                }

                newAppInfos.add(nowItem);
            }
            return newAppInfos;
        }
    }
}
