/*
 * Shows installed apps that have updates, loaded on a background task from LocalAppDao and split
 * into a user-app section and a system-app section, with one optional important entry placed first
 * and a footer that opens the ignore list. isValidIntent runs first: it copies the
 * important-update parameters from a VIEW intent's URI into preferences and then reads them back
 * into fields. initListeners starts LoadUpdatesTask, whose onPostExecute builds the item list,
 * creates the adapter and sets the update-all label. The updates list, items, totalSize and
 * savedSize are shared state: buildItemList recomputes them, and each click handler changes flags
 * on a LocalAppInfo before rebuilding. Download broadcasts and label updates start
 * CheckUpdatableTask, which decides whether the update-all button is enabled.
 */
package com.syrimex.market.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.syrimex.market.ButterKnifeTemplateActivity;
import com.syrimex.market.LayoutId;
import com.syrimex.market.PrefsHelper;
import com.syrimex.market.R;
import com.syrimex.market.adapter.PinnedSectionAdapter;
import com.syrimex.market.adapter.itemfactory.AppUpdateImportantItemFactory;
import com.syrimex.market.adapter.itemfactory.SortSectionItemFactory;
import com.syrimex.market.adapter.itemfactory.UpdateItemFactory;
import com.syrimex.market.adapter.itemfactory.ViewAllUpdateIgnoreItemFactory;
import com.syrimex.market.dialog.MessageDialog;
import com.syrimex.market.download.DownloadCache;
import com.syrimex.market.download.DownloadHelper;
import com.syrimex.market.download.DownloadManager2;
import com.syrimex.market.download.LocalAppDao;
import com.syrimex.market.download.LocalAppInfo;
import com.syrimex.market.download.install.AppInstallUtils;
import com.syrimex.market.download.install.InstallManager;
import com.syrimex.market.log.PageHistory;
import com.syrimex.market.log.PageName;
import com.syrimex.market.log.StatFactory;
import com.syrimex.market.mainui.DownloadStateRegistry;
import com.syrimex.market.mainui.ScrollToTopHelper;
import com.syrimex.market.model.PackageState;
import com.syrimex.market.notification.NotificationHelper;
import com.syrimex.market.util.NetworkUtils;
import com.syrimex.market.util.ToastUtils;
import com.syrimex.market.widget.HintView;
import com.syrimex.market.widget.PinnedSectionListView;
import com.syrimex.market.widget.QuickInstallTipsView;
import com.syrimex.market.widget.simpletoolbar.DownloadMenu;
import com.syrimex.market.widget.simpletoolbar.SimpleToolbar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

@LayoutId(layoutId = R.layout.activity_app_update)
@PageName(value = "CanUpdate")
public class AppUpdateActivity extends ButterKnifeTemplateActivity implements UpdateItemFactory.UpdateListener, ViewAllUpdateIgnoreItemFactory.OnUpdateIgnoreListener, AppUpdateImportantItemFactory.ImportantUpdateListener {

    @BindView(R.id.hint_appUpdate_hint)
    HintView hintView;
    @BindView(R.id.tipsView_appUpdate_tip)
    QuickInstallTipsView tipsView;
    @BindView(R.id.list_appUpdate_list)
    PinnedSectionListView listView;
    @BindView(R.id.button_appUpdate_updateAll)
    TextView updateTextView;

    /**
     * Rows from LoadUpdatesTask, null until it finishes. buildItemList, updateAllApps and
     * CheckUpdatableTask all read it, and the click handlers change flags on its elements in
     * place.
     */
    private ArrayList<LocalAppInfo> updates;
    /**
     * Sum over user-section entries of versionCode, or of playTime when versionCode is 0 or the
     * switch_open_iu_update preference is off; compared with totalSize to choose the label format.
     */
    private long savedSize = 0;
    /**
     * Sum of playTime over user-section entries, reset to zero on every buildItemList and shown as
     * a file size on the update-all button.
     */
    private long totalSize = 0;
    private PinnedSectionAdapter adapter;
    /**
     * Adapter data: header strings each followed by their LocalAppInfo rows, then the ignore
     * footer. The same instance is cleared and refilled, so the adapter built in LoadUpdatesTask
     * sees every rebuild.
     */
    private ArrayList<Object> items;

    /**
     * Compared with each entry's category; empty or null means no entry is marked important.
     */
    private String importantPackage;
    private String importantUpdateNum;
    private String importantRatio;
    private LoadUpdatesTask loadTask;
    private CheckUpdatableTask checkTask;


    @Override
    public final boolean isValidIntent(Intent intent, Bundle savedInstanceState) {
        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            NotificationHelper.getInstance(this).cancelNotificationFromIntent(intent);
            Uri data = intent.getData();
            // All four keys are written, with an empty string for a missing parameter, so a VIEW
            // intent lacking one clears any earlier stored value for it.
            if (data != null) {
                String packageName = data.getQueryParameter("packagename");
                String versioncode = data.getQueryParameter("versioncode");
                String updateRate = data.getQueryParameter("update_rate");
                String updateNum = data.getQueryParameter("update_count");

                Map<String, String> map = new HashMap<String, String>();
                map.put("appupdate_important_packagename", TextUtils.isEmpty(packageName) ? "" : packageName);
                map.put("appupdate_important_versioncode", TextUtils.isEmpty(versioncode) ? "" : versioncode);
                map.put("appupdate_important_app_update_num", TextUtils.isEmpty(updateNum) ? "" : updateNum);
                map.put("appupdate_important_app_ratio", TextUtils.isEmpty(updateRate) ? "" : updateRate);
                PrefsHelper.putStrings(this, map);
            }
        }

        importantPackage = PrefsHelper.getString(this, null, "appupdate_important_packagename", "");
        // Stays 0 when the stored version code is empty or not a number, because the parse
        // exception is swallowed.
        int versionCode = 0;
        try {
            String vCode = PrefsHelper.getString(this, null, "appupdate_important_versioncode", "");
            versionCode = Integer.parseInt(vCode);
        } catch (Exception e){

        }
        importantRatio = PrefsHelper.getString(this, null, "appupdate_important_app_ratio", "");
        importantUpdateNum = PrefsHelper.getString(this, null, "appupdate_important_app_update_num", "");
        //清除重点升级状态
        if (!TextUtils.isEmpty(importantPackage)) {
            // When a cache entry exists for that package and version, the package, ratio and count
            // are cleared in preferences and in importantPackage, so no entry is moved first; the
            // version code key is left unchanged.
            if (DownloadCache.loadCache(getBaseContext(), importantPackage, versionCode) != null) {
                Map<String, String> map = new HashMap<>();
                map.put("appupdate_important_packagename", "");
                map.put("appupdate_important_app_ratio", "");
                map.put("appupdate_important_app_update_num", "");
                PrefsHelper.putStrings(this, map);
                importantPackage = "";
            }
        }

        return true;
    }

    @Override
    public final void initViews() {
        updateTextView.setEnabled(true);

        updateTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled at once so repeat taps do nothing; it is enabled again only by a later
                // CheckUpdatableTask.
                updateTextView.setEnabled(false);
                if (!NetworkUtils.isNetworkAvailable(AppUpdateActivity.this)) {
                    ToastUtils.showToast(AppUpdateActivity.this, R.string.update_network_error);
                } else if (!NetworkUtils.isWifiConnected(AppUpdateActivity.this)) {
                    MessageDialog.Builder builder = new MessageDialog.Builder(AppUpdateActivity.this);
                    builder.setTitle2(R.string.notify_without_wifi);
                    builder.message = getString(R.string.download_not_wifi_hint_3);
                    builder.setConfirmButton(R.string.ok, new MessageDialog.OnButtonClickListener() {
                        @Override
                        public boolean onButtonClick(MessageDialog dialog, View which) {
                            updateAllApps();
                            return false;
                        }
                    });
                    builder.setCancelButton(R.string.cancel, new MessageDialog.OnButtonClickListener() {
                        @Override
                        public boolean onButtonClick(MessageDialog dialog, View which) {
                            return false;
                        }
                    });
                    builder.show();
                } else {
                    updateAllApps();
                }
                // Both statistics events are sent on every tap, whether or not any update started.
                StatFactory.createEventBuilder("updatelist_updateall_click")
                        .addParam("updatelist_updateall_click", "click_updateall")
                        .send(AppUpdateActivity.this);
                StatFactory.createEvent("update_all").submit(getBaseContext());
            }
        });

        tipsView.setQuickInstallTipsClickListener(new QuickInstallTipsView.QuickInstallTipsListener() {
            @Override
            public void onTipsClick() {
                StatFactory.createEvent("no_root_install")
                        .lookup("avoid_root_auto_install")
                        .addParam("update_page_tips", "click")
                        .send(getBaseContext());
                AppInstallUtils.openAutoInstallSettings(AppUpdateActivity.this);
            }

            @Override
            public void onCloseClick() {
                StatFactory.createEvent("no_root_install_close")
                        .lookup("avoid_root_auto_install")
                        .addParam("update_page_tips", "close")
                        .send(getBaseContext());
            }
        });
    }

    @Override
    public final void initData() {
        setTitle(R.string.app_update);
        // Each download broadcast re-runs the button-enable check; onStateChanged does nothing.
        registerDownloadListener(new DownloadStateRegistry.DownloadListener2() {
            @Override
            public void onBroadcast(Intent intent) {
                refreshUpdateButton();
            }

            @Override
            public void onStateChanged() {
            }
        });
    }

    @Override
    public final void initListeners() {
        // The loading hint stays until LoadUpdatesTask's onPostExecute hides it.
        hintView.newLoadingBuilder().show();
        loadTask = new LoadUpdatesTask(getBaseContext());
        loadTask.execute();
    }

    /**
     * Entries that are null, highlighted or incompatibleFlag are skipped; installed ones go to the
     * system section and add nothing to the sizes. Example with the switch on: two user entries
     * with playTime 30 MB and 20 MB and versionCode 0 and 5 MB give totalSize 50 MB and savedSize
     * 30 + 5 = 35 MB.
     */
    private void buildItemList() {
        if (items == null) {
            items = new ArrayList<Object>();
        } else {
            items.clear();
        }
        totalSize = 0;
        savedSize = 0;
        ArrayList<LocalAppInfo> userApps = new ArrayList<LocalAppInfo>();
        ArrayList<LocalAppInfo> systemApps = new ArrayList<LocalAppInfo>();
        if (updates != null && updates.size() > 0) {
            for (LocalAppInfo item : updates) {
                if (item != null && !item.toAppItem().highlighted && !item.toAppItem().incompatibleFlag) {
                    if (item.toAppItem().installed) {
                        systemApps.add(item);
                    } else {
                        totalSize += item.toAppItem().playTime;
                        // The preference defaults to true; when it is off, savedSize grows by the
                        // same amounts as totalSize, so the label never shows a struck-through
                        // size.
                        if (!PrefsHelper.getBoolean(getBaseContext(), null, "switch_open_iu_update", true)) {
                            savedSize += item.toAppItem().playTime;
                        } else {
                            savedSize += item.toAppItem().versionCode == 0 ? item.toAppItem().playTime : item.toAppItem().versionCode;
                        }
                        // The matching entry receives the important flag plus the stored count and
                        // ratio, and is inserted at index 0 so it heads the user section.
                        if (!TextUtils.isEmpty(importantPackage) && item.toAppItem().category.equals(importantPackage)) {
                            item.toAppItem().important = true;
                            item.toAppItem().importantUpdateNum = importantUpdateNum;
                            item.toAppItem().importantRatio = importantRatio;
                            userApps.add(0, item);
                        } else {
                            userApps.add(item);
                        }
                    }
                }
            }
        }
        // Each section is a header string holding its entry count, then its entries; an empty
        // section gets no header.
        if (userApps.size() > 0) {
            items.add(getString(R.string.text_update_user_app, userApps.size()));
            items.addAll(userApps);
        }
        if (systemApps.size() > 0) {
            items.add(getString(R.string.text_update_system_app, systemApps.size()));
            items.addAll(systemApps);
        }
        if (userApps.isEmpty() && systemApps.isEmpty()) {
            // Nothing to update: the list says so above the ignore-list footer, which stays.
            items.add(getString(R.string.hint_update_empty));
        }
        // The footer is added last on every build, even with no updates.
        items.add(new ViewAllUpdateIgnoreItemFactory.ViewAllUpdateIgnoreItem());
    }

    /**
     * Builds the update-all string followed by the size in parentheses, then re-runs the enable
     * check. Only when totalSize exceeds savedSize by more than 1048576 bytes (1 MiB) is totalSize
     * shown struck through, followed by savedSize; with 50 MB and 35 MB both appear, while with 50
     * MB and 49.5 MB only the total is shown.
     */
    private void updateUpdateAllText() {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(getString(R.string.text_update_all_update));
        builder.append("(");
        if (totalSize - savedSize > 1048576L) {
            SpannableString saveString = new SpannableString(Formatter.formatFileSize(this, totalSize));
            saveString.setSpan(new StrikethroughSpan(), 0, saveString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.append(saveString).append("  ").append(Formatter.formatFileSize(this, savedSize));
        } else {
            builder.append(Formatter.formatFileSize(this, totalSize));
        }
        builder.append(")");
        updateTextView.setText(builder);
        refreshUpdateButton();
    }

    /**
     * Rebuilds the list and label in place after a click changes entry flags; it calls the
     * adapter, so it depends on LoadUpdatesTask having already finished.
     */
    private void refreshList() {
        buildItemList();
        updateUpdateAllText();
        if (items != null && items.size() > 0) {
            adapter.notifyDataSetChanged();
        } else {
            hintView.newEmptyBuilder(getString(R.string.hint_update_empty)).withRecommend(getPageLog(), this).show();
        }
    }

    @Override
    public final void scrollToTop() {
        ScrollToTopHelper.scrollListToTop(listView);
    }

    @Override
    public final void onToolbarAttached(SimpleToolbar toolbar) {
        super.onToolbarAttached(toolbar);
        toolbar.addMenuItem(new DownloadMenu(this));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling keeps onPostExecute from running against a destroyed activity.
        if (loadTask != null && !loadTask.isCancelled()) {
            loadTask.cancel(true);
            loadTask = null;
        }
    }

    @Override
    public final void onIgnoreClick(LocalAppInfo info) {
        info.toAppItem().highlighted = true;
        info.toAppItem().incompatibleFlag = false;
        refreshList();
        DownloadHelper.startDownload(getBaseContext(), info.toAppItem().category, true, false);
        ToastUtils.showToastText(getBaseContext(), String.format(getString(R.string.app_update_ignore_thisversion), info.toAppItem().packageName));
        StatFactory.createEvent("ignore").lookup(info.toAppItem().appId).submit(getBaseContext());
    }

    @Override
    public final void onIgnoreForeverClick(LocalAppInfo info) {
        info.toAppItem().highlighted = true;
        info.toAppItem().incompatibleFlag = true;
        refreshList();
        DownloadHelper.startDownload(getBaseContext(), info.toAppItem().category, true, true);
        ToastUtils.showToastText(getBaseContext(), String.format(getString(R.string.app_update_ignore_forever), info.toAppItem().packageName));
        StatFactory.createEvent("ignoreForever").lookup(info.toAppItem().appId).submit(getBaseContext());
    }

    @Override
    public final void onContentClick2(LocalAppInfo info) {
        startActivity(AppDetailActivity.createIntent(this, info.toAppItem().appId, info.toAppItem().category));
        StatFactory.createEvent("app").lookup(info.toAppItem().appId).submit(getBaseContext());
    }

    @Override
    public final void onIgnoreClick() {
        AppUpdateIgnoreActivity.start7(this);
        StatFactory.createEvent("viewIgnore").submit(getBaseContext());
    }

    @Override
    public final void onDownloadClick(LocalAppInfo info) {
        saveUpdateState(info);
        importantPackage = null;
        PrefsHelper.putString(getBaseContext(), null, "appupdate_important_packagename", "");
        info.toAppItem().important = false;
        refreshList();
        StatFactory.createEvent("imp_update").lookup(info.toAppItem().appId).submit(getBaseContext());
    }

    @Override
    public final void onCancelTopClick(LocalAppInfo info) {
        importantPackage = null;
        PrefsHelper.putString(getBaseContext(), null, "appupdate_important_packagename", "");
        info.toAppItem().important = false;
        refreshList();
        StatFactory.createEvent("imp_cancleTop").lookup(info.toAppItem().appId).submit(getBaseContext());
    }

    @Override
    public final void onContentClick(LocalAppInfo info) {
        startActivity(AppDetailActivity.createIntent(this, info.toAppItem().appId, info.toAppItem().category));
        StatFactory.createEvent("importantApp").lookup(info.toAppItem().appId).submit(getBaseContext());
    }

    @Override
    public final void onCancelIgnoreClick(LocalAppInfo info) {

    }

    /**
     * Acts on the same entries as the user section. For each, the cached PackageState picks the
     * step: a finished or ready download is installed, an idle one is restarted with
     * startDownload2, and one downloading or queueing is left alone.
     */
    final void updateAllApps() {
        if (updates != null && updates.size() > 0) {
            for (LocalAppInfo info : updates) {
                if (info != null && !info.toAppItem().installed && !info.toAppItem().highlighted && !info.toAppItem().incompatibleFlag) {
                    PackageState ps = DownloadCache.getState(getBaseContext(), info.toAppItem().category, info.toAppItem().categoryId);
                    if (ps != null) {
                        if (ps.isDownloadSuccess()) {
                            InstallManager.getInstance().createPackageInstall(info.toAppItem().category, info.toAppItem().categoryId).install(this);
                        } else if (ps.isDownloadReady()) {
                            InstallManager.getInstance().createPackageInstall(info.toAppItem().category, info.toAppItem().categoryId).install(this);
                        } else if (!ps.isDownloading() && !ps.isDownloadQueueing()) {
                            DownloadManager2.getInstance(this).startDownload2(info.toAppItem());
                        }
                    } else {
                        // With no cached state the entry starts through saveUpdateState, which
                        // also sets page history and downloadType before startDownload2.
                        saveUpdateState(info);
                    }
                }
            }
        }
    }

    private void saveUpdateState(LocalAppInfo info) {
        // The item is tagged with the current page history and downloadType 2 before
        // DownloadManager2 receives it.
        info.toAppItem().pageHistory = PageHistory.getInstance().getHistory();
        info.toAppItem().downloadType = 2;
        DownloadManager2.getInstance(this).startDownload2(info.toAppItem());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 257 is the request code AppUpdateIgnoreActivity.start7 uses, and that screen sets
        // RESULT_OK when an ignore is cancelled, so updates are reloaded and a fresh adapter is
        // built.
        if (requestCode == 257 && resultCode == RESULT_OK) {
            loadTask = new LoadUpdatesTask(getBaseContext());
            loadTask.execute();
        }
    }

    private void refreshUpdateButton() {
        // A pending check is cancelled before the new one starts, so only the latest result sets
        // the button state.
        if (checkTask != null && !checkTask.isCancelled()) {
            checkTask.cancel(true);
            checkTask = null;
        }
        checkTask = new CheckUpdatableTask(getBaseContext());
        checkTask.execute();
    }

    /**
     * Loads updatable apps off the main thread, ordered by last_modified_time newest first, then
     * hands them to the activity fields on the main thread.
     */
    final class LoadUpdatesTask extends AsyncTask<Void, Object, ArrayList<LocalAppInfo>> {
        private Context context;

        LoadUpdatesTask(Context context) {
            this.context = context;
        }

        @Override
        protected ArrayList<LocalAppInfo> doInBackground(Void... params) {
            ArrayList<LocalAppInfo> result = LocalAppDao.getUpdatableApps(context, "last_modified_time DESC");
            return result;
        }

        @Override
        protected void onPostExecute(ArrayList<LocalAppInfo> result) {
            super.onPostExecute(result);
            updates = result;
            buildItemList();
            // A new adapter over the shared items list is made on each completion, including
            // reloads from onActivityResult; later refreshList calls notify this one.
            adapter = new PinnedSectionAdapter(items);
            adapter.addItemFactory(new SortSectionItemFactory());
            adapter.addItemFactory(new UpdateItemFactory(AppUpdateActivity.this));
            adapter.addItemFactory(new AppUpdateImportantItemFactory(AppUpdateActivity.this));
            adapter.addItemFactory(new ViewAllUpdateIgnoreItemFactory(AppUpdateActivity.this));
            listView.setAdapter(adapter);
            updateUpdateAllText();
            hintView.hide(false);
        }
    }

    /**
     * Returns true when at least one entry eligible for update-all has no cached state or is
     * neither downloading nor queueing, meaning update-all would still act on something.
     */
    final class CheckUpdatableTask extends AsyncTask<Void, Object, Boolean> {
        private Context context;

        CheckUpdatableTask(Context context) {
            this.context = context;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            boolean updatable = false;
            if (updates != null && updates.size() > 0) {
                for (LocalAppInfo info : updates) {
                    if (info != null && !info.toAppItem().installed && !info.toAppItem().highlighted && !info.toAppItem().incompatibleFlag) {
                        PackageState ps = DownloadCache.getState(context, info.toAppItem().category, info.toAppItem().categoryId);
                        if (ps == null || (!ps.isDownloading() && !ps.isDownloadQueueing())) {
                            updatable = true;
                        }
                    }
                }
            }
            return updatable;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // With either sum at 0 or below the button stays disabled whatever the result; for
            // example, when every entry is installed both sums are 0.
            if (totalSize <= 0 || savedSize <= 0) {
                updateTextView.setEnabled(false);
                return;
            }
            updateTextView.setEnabled(result);
        }
    }
}
