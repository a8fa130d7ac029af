/*
 * Shows the user's non-system installed apps as a sectioned list with pinned headers, lets them
 * sort it by name, size or time, and starts uninstalls or detail pages from the rows. onCreate
 * sends a ToolsChangeRequest whose answer builds the toolbar, and starts the first
 * LoadAppListTask. The task reads the apps from LocalAppDao off the main thread, adds each app's
 * obb folder size, labels and sorts the apps, and flattens them into header strings and app rows.
 * onPostExecute then binds that list to the adapter. The fields loadTask and sortOrder are shared
 * by the menu listeners, the ContentObserver and onDestroy, and every reload cancels the previous
 * task before starting a new one.
 */
package com.syrimex.market.activity;

import android.content.Intent;
import android.database.ContentObserver;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import com.syrimex.market.BaseActivity2;
import com.syrimex.market.R;
import com.syrimex.market.adapter.PinnedSectionAdapter;
import com.syrimex.market.adapter.itemfactory.SortSectionItemFactory;
import com.syrimex.market.adapter.itemfactory.UninstallItemFactory;
import com.syrimex.market.dialog.MessageDialog;
import com.syrimex.market.download.LocalAppDao;
import com.syrimex.market.download.LocalAppInfo;
import com.syrimex.market.download.LocalAppObservers;
import com.syrimex.market.log.PageName;
import com.syrimex.market.log.StatFactory;
import com.syrimex.market.mainui.ScrollToTopHelper;
import com.syrimex.market.model.AppInfo;
import com.syrimex.market.model.MessageItem;
import com.syrimex.market.net.RequestError;
import com.syrimex.market.net.ResponseListener;
import com.syrimex.market.net.request.ToolsChangeRequest;
import com.syrimex.market.util.DateUtil;
import com.syrimex.market.util.FileUtil;
import com.syrimex.market.util.MediaScanner;
import com.syrimex.market.util.PinyinHelper;
import com.syrimex.market.util.ToastUtils;
import com.syrimex.market.widget.FontDrawable;
import com.syrimex.market.widget.HintView;
import com.syrimex.market.widget.PinnedSectionListView;
import com.syrimex.market.widget.simpletoolbar.SimpleMenu;
import com.syrimex.market.widget.simpletoolbar.SimpleToolbar;
import com.syrimex.market.widget.simpletoolbar.TextIconMenu;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

/**
 * Serves as the UninstallItemFactory.UninstallListener: onPostExecute passes this activity to the
 * factory, so row clicks arrive at onUninstallClick and onItemClick.
 */
@PageName(value = "LocalInstalledList")
public class AppUninstallActivity extends BaseActivity2 implements UninstallItemFactory.UninstallListener {

    private HintView hintView;
    private PinnedSectionListView listView;
    private PinnedSectionAdapter adapter;
    /**
     * Last list read by a LoadAppListTask. doInBackground writes it and onPostExecute reads it for
     * the title count and the empty check.
     */
    private ArrayList<LocalAppInfo> apps;
    private ContentObserver contentObserver;
    /**
     * Only one task is referenced at a time, and each reload path cancels it before replacing it;
     * a cancelled AsyncTask never reaches onPostExecute, so an older, slower load cannot overwrite
     * a newer one.
     */
    LoadAppListTask loadTask;
    /**
     * Current sort string, passed to every new LoadAppListTask, so reloads triggered by the
     * observer keep the order the user chose. It must equal one of the three strings buildSections
     * checks, or the apps get no labels or in-memory sort.
     */
    String sortOrder = "app_name DESC";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_uninstall);
        setTitle(R.string.title_uninstall);
        listView = (PinnedSectionListView) findViewById(R.id.list_appUninstall_list);
        hintView = (HintView) findViewById(R.id.hint_appUninstall_hint);
        // The sort menu is added only inside these callbacks, so it appears once the request
        // answers, on success or error alike.
        new ToolsChangeRequest(getBaseContext(), "unload", new ResponseListener<MessageItem>() {
            @Override
            public void onSuccess(final MessageItem result) {
                // The extra menu item is added only when content and imageUrl are non-empty and
                // appInfo is non-null; otherwise only the sort menu is added.
                if (result != null && !TextUtils.isEmpty(result.content)
                        && !TextUtils.isEmpty(result.imageUrl) && result.appInfo != null) {
                    final AppInfo appInfo = result.appInfo;
                    getToolbar().addMenuItem(new SimpleMenu(getBaseContext())
                            .setText(result.title)
                            .setItemClickListener(new SimpleMenu.ItemClickListener() {
                                @Override
                                public void onClick(SimpleMenu menu) {
                                    StatFactory.createEvent("changedToolsClick").addParam(result.id).report(getBaseContext());
                                    // When isRecorded holds for appInfo.category, the intent from
                                    // buildLaunchIntent is started, and a null intent shows a
                                    // failure toast; otherwise ToolsChangeDisplayActivity opens
                                    // with the whole result. Any Throwable from the launch is only
                                    // printed.
                                    if (LocalAppObservers.isRecorded(getBaseContext(), appInfo.category)) {
                                        try {
                                            final Intent intent = MediaScanner.buildLaunchIntent(getBaseContext().getPackageManager(), appInfo.category);
                                            if (intent != null) {
                                                getBaseContext().startActivity(intent);
                                            } else {
                                                ToastUtils.show(getBaseContext(), R.string.toast_move_open_failure);
                                            }
                                        } catch (Throwable e) {
                                            e.printStackTrace();
                                        }
                                    } else {
                                        startActivity(ToolsChangeDisplayActivity.createIntent(getBaseContext(), result));
                                    }
                                }
                            }));
                }
                // Each of the three sort items sets the menu icon, stores the sort string in
                // sortOrder, restarts the load with that same string and reports a stat. The name
                // item is pre-selected with select(), which matches the default sortOrder.
                getToolbar().addMenuItem(new SimpleMenu(getBaseContext())
                        .setIcon(FontDrawable.Icon.SORT_NAME)
                        .addItem(new TextIconMenu(getBaseContext())
                                .setTextRes(R.string.menu_sort_by_name)
                                .setIcon(FontDrawable.Icon.SORT_NAME)
                                .setClickListener(new TextIconMenu.MenuClickListener() {
                                    @Override
                                    public void onMenuClick(SimpleMenu simpleMenu, TextIconMenu item) {
                                        item.select();
                                        simpleMenu.setIcon(FontDrawable.Icon.SORT_NAME);
                                        // sortOrder is updated before the new task so that later
                                        // observer reloads use this order too.
                                        sortOrder = "app_name DESC";
                                        if (loadTask != null && !loadTask.isCancelled()) {
                                            loadTask.cancel(true);
                                            loadTask = null;
                                        }
                                        loadTask = new LoadAppListTask("app_name DESC");
                                        loadTask.execute();
                                        StatFactory.createEventBuilder("uninstall_manager_sort").
                                                addParam("manage_sort_type", "name").report(getBaseContext());
                                    }
                                }).select())
                        .addItem(new TextIconMenu(getBaseContext())
                                .setTextRes(R.string.menu_sort_by_size)
                                .setIcon(FontDrawable.Icon.SORT_SIZE)
                                .setClickListener(new TextIconMenu.MenuClickListener() {
                                    @Override
                                    public void onMenuClick(SimpleMenu simpleMenu, TextIconMenu item) {
                                        item.select();
                                        simpleMenu.setIcon(FontDrawable.Icon.SORT_SIZE);
                                        sortOrder = "size DESC";
                                        if (loadTask != null && !loadTask.isCancelled()) {
                                            loadTask.cancel(true);
                                            loadTask = null;
                                        }
                                        loadTask = new LoadAppListTask("size DESC");
                                        loadTask.execute();
                                        StatFactory.createEventBuilder("uninstall_manager_sort").
                                                addParam("manage_sort_type", "size").report(getBaseContext());
                                    }
                                }))
                        .addItem(new TextIconMenu(getBaseContext())
                                .setTextRes(R.string.menu_sort_by_time)
                                .setIcon(FontDrawable.Icon.SORT_TIME)
                                .setClickListener(new TextIconMenu.MenuClickListener() {
                                    @Override
                                    public void onMenuClick(SimpleMenu simpleMenu, TextIconMenu item) {
                                        item.select();
                                        simpleMenu.setIcon(FontDrawable.Icon.SORT_TIME);
                                        sortOrder = "last_modified_time DESC";
                                        if (loadTask != null && !loadTask.isCancelled()) {
                                            loadTask.cancel(true);
                                            loadTask = null;
                                        }
                                        loadTask = new LoadAppListTask("last_modified_time DESC");
                                        loadTask.execute();
                                        StatFactory.createEventBuilder("uninstall_manager_sort").
                                                addParam("manage_sort_type", "time").report(getBaseContext());
                                    }
                                })));
            }

            @Override
            public void onError(RequestError error) {
                // Same sort menu as the success path, without the extra tools item; a change to a
                // sort string must be made in both copies and in the string checks in
                // buildSections.
                getToolbar().addMenuItem(new SimpleMenu(getBaseContext())
                        .setIcon(FontDrawable.Icon.SORT_NAME)
                        .addItem(new TextIconMenu(getBaseContext())
                                .setTextRes(R.string.menu_sort_by_name)
                                .setIcon(FontDrawable.Icon.SORT_NAME)
                                .setClickListener(new TextIconMenu.MenuClickListener() {
                                    @Override
                                    public void onMenuClick(SimpleMenu simpleMenu, TextIconMenu item) {
                                        item.select();
                                        simpleMenu.setIcon(FontDrawable.Icon.SORT_NAME);
                                        sortOrder = "app_name DESC";
                                        if (loadTask != null && !loadTask.isCancelled()) {
                                            loadTask.cancel(true);
                                            loadTask = null;
                                        }
                                        loadTask = new LoadAppListTask("app_name DESC");
                                        loadTask.execute();
                                        StatFactory.createEventBuilder("uninstall_manager_sort").
                                                addParam("manage_sort_type", "name").report(getBaseContext());
                                    }
                                }).select())
                        .addItem(new TextIconMenu(getBaseContext())
                                .setTextRes(R.string.menu_sort_by_size)
                                .setIcon(FontDrawable.Icon.SORT_SIZE)
                                .setClickListener(new TextIconMenu.MenuClickListener() {
                                    @Override
                                    public void onMenuClick(SimpleMenu simpleMenu, TextIconMenu item) {
                                        item.select();
                                        simpleMenu.setIcon(FontDrawable.Icon.SORT_SIZE);
                                        sortOrder = "size DESC";
                                        if (loadTask != null && !loadTask.isCancelled()) {
                                            loadTask.cancel(true);
                                            loadTask = null;
                                        }
                                        loadTask = new LoadAppListTask("size DESC");
                                        loadTask.execute();
                                        StatFactory.createEventBuilder("uninstall_manager_sort").
                                                addParam("manage_sort_type", "size").report(getBaseContext());
                                    }
                                }))
                        .addItem(new TextIconMenu(getBaseContext())
                                .setTextRes(R.string.menu_sort_by_time)
                                .setIcon(FontDrawable.Icon.SORT_TIME)
                                .setClickListener(new TextIconMenu.MenuClickListener() {
                                    @Override
                                    public void onMenuClick(SimpleMenu simpleMenu, TextIconMenu item) {
                                        item.select();
                                        simpleMenu.setIcon(FontDrawable.Icon.SORT_TIME);
                                        sortOrder = "last_modified_time DESC";
                                        if (loadTask != null && !loadTask.isCancelled()) {
                                            loadTask.cancel(true);
                                            loadTask = null;
                                        }
                                        loadTask = new LoadAppListTask("last_modified_time DESC");
                                        loadTask.execute();
                                        StatFactory.createEventBuilder("uninstall_manager_sort").
                                                addParam("manage_sort_type", "time").report(getBaseContext());
                                    }
                                })));
            }
        }).commitFor(this);
        // The loading hint stays until onPostExecute hides it or replaces it with the empty hint.
        // The first load starts now and does not wait for the request.
        hintView.newLoadingBuilder().show();
        loadTask = new LoadAppListTask(sortOrder);
        loadTask.execute();
        if (contentObserver == null) {
            // Created only once. The Handler is made here on the main thread, so onChange runs on
            // that thread, the same one where the menu listeners touch loadTask.
            contentObserver = new ContentObserver(new Handler()) {

                public void onChange(boolean selfChange) {
                    super.onChange(selfChange);
                    // A change in local app data cancels any running load and restarts it with the
                    // current sortOrder.
                    if (loadTask != null && !loadTask.isCancelled()) {
                        loadTask.cancel(true);
                        loadTask = null;
                    }
                    loadTask = new LoadAppListTask(sortOrder);
                    loadTask.execute();
                }
            };
        }
        // Paired with unregisterSafely in onDestroy.
        LocalAppObservers.registerSafely(this, contentObserver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalAppObservers.unregisterSafely(this, contentObserver);
        // Cancelling here keeps onPostExecute from touching the views of a destroyed activity.
        if (loadTask != null && !loadTask.isCancelled()) {
            loadTask.cancel(true);
            loadTask = null;
        }
    }

    @Override
    public void scrollToTop() {
        ScrollToTopHelper.scrollListToTop(listView);
    }

    @Override
    public void onToolbarAttached(SimpleToolbar simpleToolbar) {
        super.onToolbarAttached(simpleToolbar);
    }

    @Override
    public void onUninstallClick(final LocalAppInfo localAppInfo) {
        // isExpanded is set in doInBackground only when the app's obb folder has a size above
        // zero. Such apps get a warning dialog first, and the others go straight to the uninstall
        // intent, built from toAppItem().category in both cases.
        if (localAppInfo.toAppItem().isExpanded) {
            MessageDialog.Builder builder = new MessageDialog.Builder(this);
            builder.setTitle2(R.string.warning);
            builder.setMessage(R.string.message_uninstall_dialog);
            builder.setConfirmButton(R.string.ok, new MessageDialog.OnButtonClickListener() {

                @Override
                public boolean onButtonClick(MessageDialog dialog, View view) {
                    MediaScanner.startUninstall(AppUninstallActivity.this, MediaScanner
                            .buildUninstallIntent(localAppInfo.toAppItem().category));
                    return false;
                }
            });
            builder.setCancelButton(R.string.cancel);
            builder.show();
        } else {
            MediaScanner.startUninstall(this, MediaScanner
                    .buildUninstallIntent(localAppInfo.toAppItem().category));
        }
    }

    @Override
    public void onItemClick(LocalAppInfo localAppInfo) {
        // This int sortOrder on the app item is unrelated to the activity's sortOrder string.
        // Values -1 and 1 show a toast and do not navigate; any other value opens
        // AppDetailActivity with appId and category and reports an "app" event.
        if (localAppInfo.toAppItem().sortOrder == -1) {
            ToastUtils.show(getBaseContext(), R.string.toast_appSetCollect_app_not_included);
        } else if (localAppInfo.toAppItem().sortOrder == 1) {
            ToastUtils.show(getBaseContext(), R.string.toast_appSetCollect_app_off);
        } else {
            startActivity(AppDetailActivity.createIntent(
                    this, localAppInfo.toAppItem().appId, (localAppInfo.toAppItem().category)));
            StatFactory.createEventWithInt("app", localAppInfo.toAppItem().appId).report(getBaseContext());
        }
    }

    /**
     * doInBackground produces a flat list mixing header strings and LocalAppInfo rows, or null;
     * onPostExecute binds it on the main thread.
     */
    final class LoadAppListTask extends AsyncTask<Object, Object, Object> {

        /**
         * Both comparators are built per task: nameComparator is used only by the name branch and
         * sizeComparator only by the size branch.
         */
        private LocalAppInfo.IndexLetterComparator nameComparator;
        private LocalAppInfo.SizeDescComparator sizeComparator;
        String sortType;

        LoadAppListTask(String type) {
            super();
            sortType = type;
            nameComparator = new LocalAppInfo.IndexLetterComparator();
            sizeComparator = new LocalAppInfo.SizeDescComparator();
        }

        /**
         * Returns null for null or empty input. Otherwise it writes each app's section label into
         * itemDescriptionShort, sorts for name and size, and flattens the list, so the order is
         * labels first, then sort, then headers.
         */
        private ArrayList<Object> buildSections(final ArrayList<LocalAppInfo> localApps) {
            if (localApps == null || localApps.size() == 0) {
                return null;
            }
            // 按照姓名排序
            if ("app_name DESC".equals(sortType)) {
                for (LocalAppInfo localAppInfo : localApps) {
                    try {
                        // Takes the first character that is not a no-break space (U+00A0) and
                        // uppercases it. A result starting with "w" gives header "W", and a
                        // leading digit gives "#". If packageName is null, or the string is empty
                        // or only U+00A0, firstLetter stays null, matches throws, and the catch
                        // sets "#".
                        String nameInPinyin = PinyinHelper.toPinyin(localAppInfo.toAppItem().packageName.trim());
                        String firstLetter = null;
                        for (int i = 0; i < nameInPinyin.length(); ++i) {
                            if ('\u00A0' != nameInPinyin.charAt(i)) {
                                firstLetter = String.valueOf(nameInPinyin.charAt(i)).toUpperCase();
                                break;
                            }
                        }
                        if (firstLetter.matches("[A-Z]")) {
                            localAppInfo.toAppItem().itemDescriptionShort = firstLetter.toUpperCase();
                        } else {
                            localAppInfo.toAppItem().itemDescriptionShort = "#";
                        }
                    } catch (Exception e) {
                        localAppInfo.toAppItem().itemDescriptionShort = "#";
                    }
                }
                // Headers come only from neighbouring labels, so the comparator must keep equal
                // labels next to each other, or the same header appears more than once.
                Collections.sort(localApps, nameComparator);
            } else if ("size DESC".equals(sortType)) {
                // 按照大小进行排序
                for (LocalAppInfo localAppInfo : localApps) {
                    // 1048576 bytes is 1 MiB, and the strict > puts each boundary value in the
                    // lower bucket. Example: 50 MiB = 52428800 > 41943040 gives "40MB-200MB",
                    // while exactly 40 MiB gives "10MB-40MB". sizeBytes already includes the obb
                    // size added in doInBackground.
                    if (localAppInfo.toAppItem().sizeBytes > (200 * 1048576)) {
                        localAppInfo.toAppItem().itemDescriptionShort = getString(R.string.text_more_than) + "200MB";
                    } else if (localAppInfo.toAppItem().sizeBytes > (40 * 1048576)) {
                        localAppInfo.toAppItem().itemDescriptionShort = "40MB-200MB";
                    } else if (localAppInfo.toAppItem().sizeBytes > (10 * 1048576)) {
                        localAppInfo.toAppItem().itemDescriptionShort = "10MB-40MB";
                    } else if (localAppInfo.toAppItem().sizeBytes > (5 * 1048576)) {
                        localAppInfo.toAppItem().itemDescriptionShort = "5MB-10MB";
                    } else {
                        localAppInfo.toAppItem().itemDescriptionShort = getString(R.string.text_less_than) + "5MB";
                    }
                }
                // The same adjacency rule as the name sort holds here.
                Collections.sort(localApps, sizeComparator);
            } else if ("last_modified_time DESC".equals(sortType)) {
                // 按照时间排序
                for (LocalAppInfo localAppInfo : localApps) {
                    // Milliseconds since the app's timeStamp, checked against 1, 7, 30 and 90
                    // days. Example: 3 days = 259200000 is not below 86400000 but is below
                    // 604800000, so it gets the within-week label. A timeStamp in the future gives
                    // a negative interval, which counts as today. This branch does no in-memory
                    // sort, so apps keep the order getNonSystemApps returned.
                    long timeInterval = Calendar.getInstance(DateUtil.defaultTimeZone).getTimeInMillis() - localAppInfo.toAppItem().timeStamp;
                    if (timeInterval < 86400000L) {
                        localAppInfo.toAppItem().itemDescriptionShort = getString(R.string.text_date_today);
                    } else if (timeInterval < 604800000L) {
                        localAppInfo.toAppItem().itemDescriptionShort = getString(R.string.text_date_within_week);
                    } else if (timeInterval < 2592000000L) {
                        localAppInfo.toAppItem().itemDescriptionShort = getString(R.string.text_date_within_month);
                    } else if (timeInterval < 7776000000L) {
                        localAppInfo.toAppItem().itemDescriptionShort = getString(R.string.text_date_within_three_month);
                    } else {
                        localAppInfo.toAppItem().itemDescriptionShort = getString(R.string.text_date_three_month_ago);
                    }
                }
            }
            // A header goes before the first app, then a new header before each app whose label
            // differs from the previous one. After the first app, a null label never starts a
            // section. Example: labels A, A, B give [A, app1, app2, B, app3].
            ArrayList<Object> items = new ArrayList<>();
            for (int i = 0; i < localApps.size(); ++i) {
                if (i == 0) {
                    items.add(localApps.get(i).toAppItem().itemDescriptionShort);
                    items.add(localApps.get(i));
                } else {
                    LocalAppInfo previousItem = localApps.get(i - 1);
                    LocalAppInfo currentItem = localApps.get(i);
                    if (previousItem.toAppItem().itemDescriptionShort != null && currentItem.toAppItem().itemDescriptionShort != null &&
                            !previousItem.toAppItem().itemDescriptionShort.equals(currentItem.toAppItem().itemDescriptionShort)) {
                        items.add(currentItem.toAppItem().itemDescriptionShort);
                    }
                    items.add(currentItem);
                }
            }
            return items;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // Without a base context nothing is read, and null is returned.
            if (getBaseContext() != null) {
                ArrayList<LocalAppInfo> localApps = LocalAppDao.getNonSystemApps(AppUninstallActivity.this, sortType);
                // Assigned before the obb sizing and sectioning, so onPostExecute counts the apps
                // exactly as the DAO returned them.
                apps = localApps;
                if (localApps != null && localApps.size() > 0) {
                    for (LocalAppInfo localAppInfo : localApps) {
                        long sizeObb = 0;
                        // The obb folder name is the item's category, the same value used to build
                        // the uninstall intent.
                        String packagename = localAppInfo.toAppItem().category;
                        String storageState = Environment.getExternalStorageState();
                        // With external storage not mounted, sizeObb stays 0 and isExpanded stays
                        // false.
                        if (!TextUtils.isEmpty(storageState) && storageState.equals(Environment.MEDIA_MOUNTED)) {
                            File obbFolder = new File(Environment.getExternalStorageDirectory(), "Android/obb");
                            if (obbFolder.exists()) {
                                File appObbDir = new File(obbFolder, packagename);
                                if (appObbDir.exists() && appObbDir.isDirectory()) {
                                    sizeObb = FileUtil.getDirSize(appObbDir);
                                }
                            }
                        }
                        // isExpanded drives the warning dialog in onUninstallClick. Adding the obb
                        // size to sizeBytes makes the size buckets and the size sort count it.
                        localAppInfo.toAppItem().isExpanded = sizeObb > 0;
                        localAppInfo.toAppItem().sizeBytes = localAppInfo.toAppItem().sizeBytes + sizeObb;
                    }
                }
                return buildSections(localApps);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            ArrayList<Object> data = (ArrayList<Object>) o;
            // The empty check uses apps, not data. An empty result shows the empty hint and leaves
            // the adapter and the list unchanged.
            if (apps == null || apps.size() <= 0) {
                setTitle(R.string.title_uninstall);
                hintView.newEmptyBuilder(getString(R.string.hint_uninstall_empty)).show();
                return;
            }
            // The count is the number of apps only; header entries in data are not counted.
            setTitle(getString(R.string.title_uninstall_with_count, apps.size()));
            // The adapter and its two item factories are created on the first non-empty result;
            // later reloads reuse it through setData and notifyDataSetChanged.
            if (adapter == null) {
                adapter = new PinnedSectionAdapter(data);
                adapter.addItemFactory(new UninstallItemFactory(AppUninstallActivity.this));
                adapter.addItemFactory(new SortSectionItemFactory());
                listView.setAdapter(adapter);
            } else {
                adapter.setData(data);
                adapter.notifyDataSetChanged();
            }
            hintView.hide(true);
        }
    }
}
