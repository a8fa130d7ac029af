/*
 * Lists installed apps that can be exported to the backup directory, and backup files already
 * there that can be reinstalled or deleted, and serves both lists to two tab fragments through the
 * BackupController methods. reloadAppLists is the one loader for both lists. It tells every
 * ExportListener fragment that a load started, scans on a background task, then swaps in the
 * sorted lists, recounts selections and calls onFinish. Selection lives in each item's adFlag, and
 * counts are recomputed from the lists after every change. Backup, install and delete run off the
 * main thread, and backup and delete reload the lists when done.
 */
package com.syrimex.market.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.View;

import com.syrimex.market.AppDirs;
import com.syrimex.market.BaseActivity2;
import com.syrimex.market.R;
import com.syrimex.market.dialog.MessageDialog;
import com.syrimex.market.dialog.ProgressDialog;
import com.syrimex.market.download.LocalAppObservers;
import com.syrimex.market.download.install.ApkInstallRequest;
import com.syrimex.market.download.install.InstallManager;
import com.syrimex.market.download.install.XpkInstallHelper;
import com.syrimex.market.feature.xpk.BackupController;
import com.syrimex.market.feature.xpk.ExportListener;
import com.syrimex.market.feature.xpk.XpkExporter;
import com.syrimex.market.feature.xpk.PackageFileFilter;
import com.syrimex.market.fragment.CanBackupAppListFragment;
import com.syrimex.market.fragment.HaveBackupAppListFragment;
import com.syrimex.market.log.PageHistoryDisabled;
import com.syrimex.market.log.StatFactory;
import com.syrimex.market.mainui.DownloadStateRegistry;
import com.syrimex.market.mainui.ScrollToTopHelper;
import com.syrimex.market.mainui.TabPagerAdapter;
import com.syrimex.market.mainui.TabStripStyler;
import com.syrimex.market.model.AppInfo;
import com.syrimex.market.model.MessageItem;
import com.syrimex.market.net.RequestError;
import com.syrimex.market.net.ResponseListener;
import com.syrimex.market.net.request.ToolsChangeRequest;
import com.syrimex.market.util.FileUtil;
import com.syrimex.market.util.MediaScanner;
import com.syrimex.market.util.ToastUtils;
import com.syrimex.market.util.thread.SelroVanAsyncTask;
import com.syrimex.market.widget.simpletoolbar.SimpleMenu;

import java.io.File;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

import me.evdanor.adapter.FragmentArrayPagerAdapter;
import me.evdanor.psts.PagerSlidingTabStrip;

/**
 * 备份应用
 */
@PageHistoryDisabled
public class AppBackupActivity extends BaseActivity2 implements BackupController {

    /**
     * Counts of items whose adFlag is true. They are set only by updateSelectedCounts, which
     * recomputes them in full after each load or selection change.
     */
    private int selectedHaveBackupCount;
    private int selectedCanBackupCount;
    /**
     * Filled by reloadAppLists: canBackupApps from entries built from the backup directory,
     * haveBackupApps from XpkExporter.listInstalledApps. Each is null rather than empty when
     * nothing was found, so every reader null-checks.
     */
    private List<AppInfo> canBackupApps;
    private List<AppInfo> haveBackupApps;
    /**
     * True from the backup task's onPreExecute until its onPostExecute. While it is set,
     * package-removal broadcasts do not reload the lists.
     */
    boolean backingUp;

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_app_backup);

        setTitle(R.string.item_backup_app);
        toolbarHelper.setEnabled(false);

        final PagerSlidingTabStrip tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabStrip_appBackupActivity);
        final ViewPager viewPager = (ViewPager) findViewById(R.id.pager_appBackupActivity_content);
        CanBackupAppListFragment canBackupFragment = new CanBackupAppListFragment();
        // Fragment order must match the title array given to the tab factory below and the click
        // listener's position test, where position 0 is logged as backup.
        viewPager.setAdapter(new FragmentArrayPagerAdapter(getSupportFragmentManager(), new Fragment[]{
                canBackupFragment, new HaveBackupAppListFragment()}));
        tabStrip.setViewPager(viewPager);
        tabStrip.setTabViewFactory(new TabPagerAdapter(getBaseContext(),
                new String[]{getString(R.string.arr_backup_not_backup), getString(R.string.arr_backup_has_backup)}));
        new TabStripStyler(getBaseContext(), tabStrip).applyStyle();
        tabStrip.setOnClickTabListener(new PagerSlidingTabStrip.OnClickTabListener() {
            @Override public final void onClickTab(int position) {
                // Only position 0 is told apart; every other tab position is logged as backuped.
                if (position == 0) {
                    StatFactory.createEventBuilder("backup_manager_click")
                            .addParam("update_click_type", "backup").send(getBaseContext());
                } else {
                    StatFactory.createEventBuilder("backup_manager_click")
                            .addParam("update_click_type", "backuped").send(getBaseContext());
                }
            }
        });
        tabStrip.setOnDoubleClickTabListener(new PagerSlidingTabStrip.OnDoubleClickTabListener() {
            @Override
            public final void onDoubleClickTab() {
                // Double-tapping a tab scrolls the child fragments to the top, the same as
                // scrollToTop.
                ScrollToTopHelper.scrollChildFragmentsToTop(getSupportFragmentManager());
            }
        });

        // 注册卸载广播
        registerDownloadListener(new DownloadStateRegistry.DownloadListener2() {
            @Override
            public final void onStateChanged() { }

            @Override
            public final void onBroadcast(Intent intent) {
                // Only removals are handled. The package is looked up again, and the lists are
                // reloaded only when that lookup throws NameNotFoundException; if the package is
                // still installed, the broadcast is ignored.
                if (intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)) {
                    String packageName = intent.getData().getEncodedSchemeSpecificPart();
                    try {
                        getPackageManager().getPackageInfo(packageName, 0);
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                        // The backup task reloads the lists itself in onPostExecute, so a reload
                        // here would only repeat that work.
                        if (!backingUp) {//正备份时不用重新加载列表
                            reloadAppLists();//重新加载列表
                        }
                    }
                }
            }
        });

        // Requests the backup tool message. A success with non-empty content and an attached app
        // adds one toolbar item; an error or an incomplete message leaves the toolbar unchanged.
        new ToolsChangeRequest(getBaseContext(), "backup", new ResponseListener<MessageItem>() {
            @Override
            public final void onSuccess(final MessageItem messageItem) {
                if (messageItem != null && !TextUtils.isEmpty(messageItem.content)
                        && !TextUtils.isEmpty(messageItem.content) && messageItem.appInfo != null) {
                    final AppInfo appInfo = messageItem.appInfo;
                    getToolbar()
                            .addItem(
                                    new SimpleMenu(getBaseContext()).setText(messageItem.title)
                                            .setClickListener(new SimpleMenu.ItemClickListener() {
                                                @Override
                                                public final void onClick(SimpleMenu menu) {
                                                    StatFactory.createEvent("changedToolsClick")
                                                            .setValue(messageItem.id)
                                                            .send(getBaseContext());
                                                    // appInfo.category is passed on as a package name.
                                                    // If LocalAppObservers has it recorded, its launch
                                                    // intent is started, and a null intent shows a
                                                    // failure toast; otherwise the message's detail page
                                                    // opens. Exceptions while launching are printed and
                                                    // swallowed.
                                                    if (LocalAppObservers.isRecorded(getBaseContext(),
                                                            appInfo.category)) {
                                                        try {
                                                            Intent intent = MediaScanner.getLaunchIntent(
                                                                    getBaseContext().getPackageManager(), appInfo.category);
                                                            if (intent != null) {
                                                                getBaseContext().startActivity(intent);
                                                            } else {
                                                                ToastUtils.show(getBaseContext(), R.string.toast_backup_open_failure);
                                                            }
                                                        } catch (Throwable e) {
                                                            e.printStackTrace();
                                                        }
                                                    } else {
                                                        startActivity(ToolsChangeDisplayActivity
                                                                .createIntent(getBaseContext(), messageItem));
                                                    }
                                                }
                                            }));
                }
            }

            @Override
            public final void onError(RequestError error) {

            }
        }).commitFor(this);

        // 加载数据
        reloadAppLists();
    }

    // 重新加载已备份和未备份两个应用列表
    final void reloadAppLists() {
        // Fragments receive onLoadStart before the scan begins and onFinish only after the new
        // lists are in place.
        refreshFragments();
        new SelroVanAsyncTask<Integer, Void, Boolean>() {
            // Results stay null unless a non-empty list was found. They are fields of this task
            // instance, so each reload starts from null.
            private List<AppInfo> canBackup;
            private List<AppInfo> haveBackup;

            @Override
            public final void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                // Runs on the main thread and replaces both lists together, then recounts
                // selections from the new items before fragments are notified.
                AppBackupActivity.this.canBackupApps = canBackup;
                AppBackupActivity.this.haveBackupApps = haveBackup;
                updateSelectedCounts();
                notifyFragmentsSelectionChanged();
            }

            @Override
            public final Boolean doInBackground() {
                Context context = getBaseContext();
                List<AppInfo> canBackupApps = null;
                // The backup directory is scanned only when external storage is mounted and the
                // directory exists; otherwise canBackupApps stays null.
                if ("mounted".equalsIgnoreCase(Environment.getExternalStorageState())) {
                    File backupFile = AppDirs.getBackupDir(context);
                    if (backupFile.exists()) {
                        List<AppInfo> _canBackupApps = new LinkedList<AppInfo>();
                        // The array returned by listFiles is discarded. Entries come only from
                        // what PackageFileFilter adds to the list it was given while filtering,
                        // and an empty result becomes null.
                        backupFile.listFiles(new PackageFileFilter(context, _canBackupApps));
                        canBackupApps = _canBackupApps.size() > 0 ? _canBackupApps : null;
                    }
                }

                List<AppInfo> haveBackupApps = XpkExporter.listInstalledApps(getBaseContext());

                // One comparator instance sorts both lists.
                AppNameComparator appNameComparator = new AppNameComparator();
                if (canBackupApps != null && canBackupApps.size() > 0) {
                    // A sort failure is printed, and the list is still published in whatever order
                    // it holds.
                    try {
                        Collections.sort(canBackupApps, appNameComparator);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    this.canBackup = new ArrayList<>(canBackupApps);
                }

                if (haveBackupApps != null && haveBackupApps.size() > 0) {
                    try {
                        Collections.sort(haveBackupApps, appNameComparator);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    this.haveBackup = new ArrayList<>(haveBackupApps);
                }
                return null;
            }
        }.execute(new Integer[]{0});
    }

    @SuppressWarnings("unchecked")
    private void refreshFragments() {
        // Only fragments that implement ExportListener are notified; a null or empty fragment list
        // does nothing.
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments != null && fragments.size() > 0) {
            for (Fragment f : fragments) {
                if (f instanceof ExportListener) {
                    ((ExportListener) f).onLoadStart();
                }
            }
        }
    }

    private void notifyFragmentsSelectionChanged() {
        // Used both when a load completes and after every selection change, so fragments always
        // refresh through onFinish.
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments != null && fragments.size() > 0) {
            for (Fragment f : fragments) {
                if (f instanceof ExportListener) {
                    ((ExportListener) f).onFinish();
                }
            }
        }
    }

    private void updateSelectedCounts() {
        // Items with adFlag true are counted in each list, null entries are skipped, and a null
        // list counts 0. Example: haveBackupApps with flags true, false, true gives
        // selectedHaveBackupCount 2.
        this.selectedCanBackupCount = 0;
        if (canBackupApps != null && canBackupApps.size() > 0) {
            for (AppInfo app : canBackupApps) {
                if (app != null && app.adFlag) {
                    this.selectedCanBackupCount++;
                }
            }
        }
        this.selectedHaveBackupCount = 0;
        if (haveBackupApps != null && haveBackupApps.size() > 0) {
            for (AppInfo app : haveBackupApps) {
                if (app != null && app.adFlag) {
                    this.selectedHaveBackupCount++;
                }
            }
        }
    }

    /**
     * Orders by the default-locale Collator on appName, falling back to packageName when appName
     * is null. Equal names put the higher versionCode first. Example: two "Notes" entries with
     * versionCode 5 and 3 compare as -(5 - 3) = -2, so version 5 sorts before version 3.
     */
    final class AppNameComparator implements Comparator {
        Collator collator = Collator.getInstance();

        private AppNameComparator() {
        }

        @Override
        public int compare(Object o1, Object o2) {
            AppInfo appOne = (AppInfo) o1;
            AppInfo appTwo = (AppInfo) o2;
            String a = appOne.appName != null ? appOne.appName : appOne.packageName;
            String b = appTwo.appName != null ? appTwo.appName : appTwo.packageName;
            int result = collator.compare(a, b);
            if (result == 0) {
                return -(appOne.versionCode - appTwo.versionCode);
            }
            return result;
        }
    }

    /**
     * These return the live lists, which may be null. adFlag changes on their items are picked up
     * by the next updateSelectedCounts.
     */
    @Override public final List<AppInfo> getHaveBackupApps() {
        return haveBackupApps;
    }

    @Override public final List<AppInfo> getCanBackupApps() {
        return canBackupApps;
    }

    @Override public final int getSelectedHaveBackupCount() {
        return selectedHaveBackupCount;
    }

    @Override public final int getSelectedCanBackupCount() {
        return selectedCanBackupCount;
    }

    /**
     * Logs the click, then recounts both lists and notifies fragments, so the counts match the
     * current adFlag values.
     */
    @Override public final void onCanBackupItemSelected() {
        StatFactory.createEventBuilder("backup_manager_click")
                .addParam("update_click_type", "select_single_backup").send(getBaseContext());
        updateSelectedCounts();
        notifyFragmentsSelectionChanged();
    }

    /**
     * Same recount and notify as for the other list, under a different logged click type.
     */
    @Override public final void onHaveBackupItemSelected() {
        StatFactory.createEventBuilder("backup_manager_click")
                .addParam("update_click_type", "select_single_backuped").send(getBaseContext());
        updateSelectedCounts();
        notifyFragmentsSelectionChanged();
    }

    /**
     * Selects every item unless all are already selected, in which case all are cleared. Example:
     * with 2 of 5 selected, selectedAll is true and all 5 become selected; with 5 of 5, all are
     * cleared. Does nothing while the list is null.
     */
    @Override public final void toggleAllHaveBackup() {
        if (haveBackupApps != null) {
            boolean selectedAll = selectedHaveBackupCount != haveBackupApps.size();
            for (AppInfo app : haveBackupApps) {
                app.adFlag = selectedAll;
            }
            updateSelectedCounts();
            notifyFragmentsSelectionChanged();
        }
    }

    /**
     * Backs up the selected haveBackupApps items. A missing selection, unmounted storage or too
     * little free space each ends the call with a toast. Otherwise each app is copied or exported
     * on a background task behind a non-cancelable progress dialog, and the lists are reloaded
     * afterwards.
     */
    @Override public final void backupSelected() {

        StatFactory.createEventBuilder("backup_manager_click")
                .addParam("update_click_type", "backup_btn").send(getBaseContext());

        final List<AppInfo> selectedApps;
        if (haveBackupApps != null && haveBackupApps.size() != 0) {
            // The list is created only when the first selected item is found, so it stays null
            // when nothing is selected.
            List<AppInfo> list = null;
            for (AppInfo app : haveBackupApps) {
                if (app.adFlag) {
                    if (list == null) {
                        list = new LinkedList<>();
                    }
                    list.add(app);
                }
            }
            // 选择了app
            selectedApps = list != null && list.size() > 0 ? list : null;
        } else {
            //没有应用
            selectedApps = null;
        }

        if (selectedApps == null || selectedApps.size() == 0) {
            // 没有选择应用
            ToastUtils.show(getBaseContext(), R.string.toast_backup_choose_app);
            return;
        }

        // Checked after the selection so that an empty selection reports the choose-app toast
        // first.
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            ToastUtils.show(getBaseContext(), R.string.toast_backup_sdcard_not_mounted);
            return;
        }

        // 计算选择的App总大小
        long selectedAppsSize = 0;
        // Total of the recorded sizeBytes of the selected apps, compared against free space below.
        for (AppInfo selectedApp : selectedApps) {
            selectedAppsSize += selectedApp.sizeBytes;
        }

        // 计算可用空间
        File filesDir = Environment.getExternalStorageDirectory();
        StatFs sf = new StatFs(filesDir.getPath());
        long blockSize = sf.getBlockSize();
        long availCount = sf.getAvailableBlocks();
        // Free bytes are block size times available blocks at the external storage root. Example:
        // 4096-byte blocks with 250000 available give 1,024,000,000 bytes, so a larger selection
        // stops here.
        long sdCardAvailableSpace = blockSize * availCount;

        if (sdCardAvailableSpace < selectedAppsSize) {
            // The toast reads: needed-space text, formatted selection size, free-space text,
            // formatted free bytes.
            StringBuilder builder = new StringBuilder();
            builder.append(getString(R.string.toast_backup_needSpace));
            builder.append(Formatter.formatFileSize(getBaseContext(), selectedAppsSize));
            builder.append(getString(R.string.toast_backup_freeSpace));
            builder.append(Formatter.formatFileSize(getBaseContext(), sdCardAvailableSpace));
            ToastUtils.show(getBaseContext(), builder.toString());
            return;
        }

        new SelroVanAsyncTask<Void, Void, Void>() {
            ProgressDialog progressDialog;

            @Override
            public final void onPreExecute() {
                super.onPreExecute();
                // Set before the dialog appears, so removal broadcasts that arrive during the copy
                // do not start a reload.
                backingUp = true;
                progressDialog = new ProgressDialog(AppBackupActivity.this);
                progressDialog.setTitle(null);
                progressDialog.setMessage(R.string.message_backup_dialog_working);
                progressDialog.setIndeterminate(true);
                // Neither back nor an outside touch closes the dialog; only onPostExecute
                // dismisses it.
                progressDialog.setCancelable(false);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.show();
            }

            @Override public final Void doInBackground() {
                // The directory is created when missing, and the mkdirs result is not checked.
                File backupDir = AppDirs.getBackupDir(AppBackupActivity.this);
                if (!backupDir.exists()) {
                    backupDir.mkdirs();
                }
                // isExpanded chooses the route: false copies a single file, true hands the app to
                // XpkExporter.
                for (AppInfo selectedApp : selectedApps) {
                    // Apps without a data pack are copied as the file at closedReason, named
                    // category.categoryId.apk (package and version code). Example: "com.example.app"
                    // with version code 42 becomes "com.example.app.42.apk".
                    if (!selectedApp.isExpanded) {
                        // 处理APK文件
                        FileUtil.copyFile(new File(selectedApp.closedReason), new File(backupDir, selectedApp.category
                                + "." + selectedApp.categoryId + ".apk"));
                    } else {
                        // 生成XPK文件
                        XpkExporter.exportXpk(getBaseContext(), selectedApp);
                    }
                }
                return null;
            }

            @Override public final void onPostExecute(Void result) {
                super.onPostExecute(result);
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                // The reload is started before backingUp is cleared; its scan and list swap finish
                // later on their own task.
                reloadAppLists();
                backingUp = false;
            }
        }.execute(new Void[0]);
    }

    /**
     * Installs the selected canBackupApps entries on a background task. The route is chosen by the
     * lower-cased extension of closedLeftTime: .xpk uses an XPK install helper, .apk an APK
     * install request, and anything else shows a failure toast. Example: "Game.XPK" becomes
     * "game.xpk" and takes the XPK route. The lists are not reloaded afterwards.
     */
    @Override public final void installSelected() {

        StatFactory.createEventBuilder("backup_manager_click")
                .addParam("update_click_type", "install").send(getBaseContext());
        final LinkedList<AppInfo> selectedCanBackupApps = getSelectedCanBackupApps();
        if (selectedCanBackupApps == null || selectedCanBackupApps.size() == 0) {
            // 没有选择应用
            ToastUtils.show(getBaseContext(), R.string.toast_backup_choose_install);
            return;
        }

        new SelroVanAsyncTask<Void, Void, Void>() {
            @Override public final Void doInBackground() {
                for (AppInfo app : selectedCanBackupApps) {
                    String path = app.closedLeftTime;
                    String pathLower = path.toLowerCase();
                    if (pathLower.endsWith(".xpk")) {
                        XpkInstallHelper xpkInstallHelper = InstallManager.getInstance().createXpkInstall(app.closedLeftTime);
                        xpkInstallHelper.appName = app.appName;
                        xpkInstallHelper.commit(getBaseContext());
                    } else if (pathLower.endsWith(".apk")) {
                        ApkInstallRequest apkInstallRequest = InstallManager.getInstance().createApkInstall(app.closedLeftTime);
                        apkInstallRequest.appName = app.appName;
                        apkInstallRequest.install(getBaseContext());
                    } else {
                        ToastUtils.show(getBaseContext(), R.string.toast_backup_install_failure);
                    }
                }
                return null;
            }
        }.execute(new Void[0]);
    }

    @Override public final void deleteSelected() {

        StatFactory.createEventBuilder("backup_manager_click")
                .addParam("update_click_type", "delete_btn").send(getBaseContext());
        final LinkedList<AppInfo> selectedCanBackupApps = getSelectedCanBackupApps();
        // This check only decides whether to show the dialog; the list actually deleted is read
        // again when OK is pressed.
        if (selectedCanBackupApps == null || selectedCanBackupApps.size() == 0) {
            // 没有选择应用
            ToastUtils.show(getBaseContext(), R.string.toast_backup_choose_delete);
            return;
        }

        MessageDialog.Builder builder = new MessageDialog.Builder(this);
        builder.setTitle2(R.string.title_backup_delete_backup);
        builder.message = getString(R.string.warning_msg_delete_apk);
        builder.setConfirmButton(R.string.ok, new MessageDialog.OnButtonClickListener() {
            @Override public final boolean onButtonClick(MessageDialog dialog, View v) {
                // Reads the selection again at confirm time; a null result is handled by the guard
                // in doInBackground.
                final List<AppInfo> toDelete = getSelectedCanBackupApps();
                new SelroVanAsyncTask<Void, Void, Void>() {
                    ProgressDialog progressDialog;

                    @Override public final void onPreExecute() {
                        super.onPreExecute();
                        progressDialog = new ProgressDialog(AppBackupActivity.this);
                        progressDialog.setMessage(R.string.message_backup_dialog_delete);
                        progressDialog.setIndeterminate(true);
                        progressDialog.setCancelable(false);
                        progressDialog.setCanceledOnTouchOutside(false);
                        progressDialog.show();
                    }

                    @Override public final Void doInBackground() {
                        if (toDelete != null && toDelete.size() != 0) {
                            for (AppInfo app : toDelete) {
                                // Entries without a path are skipped. File.delete's result is
                                // ignored, so a file that is not removed shows up again after the
                                // reload.
                                if (app.closedLeftTime != null) {
                                    new File(app.closedLeftTime).delete();
                                }
                            }
                        }
                        return null;
                    }

                    @Override public final void onPostExecute(Void result) {
                        super.onPostExecute(result);
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        // The reload rebuilds canBackupApps from the directory, so deleted files
                        // drop out of the list.
                        reloadAppLists();
                    }
                }.execute(new Void[0]);
                return false;
            }
        });
        builder.setCancelButton(R.string.cancel);
        builder.show();
    }

    /**
     * Tri-state value for the select-all control, based on haveBackupApps: 1 when every item is
     * selected, 0 when none is, 2 when some are. Example: 3 of 5 selected returns 2. With a null
     * list the count is 0, so the result is 0.
     */
    @Override public final int getSelectAllState() {
        int selectedHaveBackupCount = this.selectedHaveBackupCount;
        if (haveBackupApps != null && selectedHaveBackupCount == haveBackupApps.size()) {
            return 1;
        }
        if (selectedHaveBackupCount == 0) {
            return 0;
        }
        return 2;
    }

    /**
     * Returns the canBackupApps items whose adFlag is true. It returns null when the list is null
     * or empty or nothing is selected, and both callers test for that.
     */
    private LinkedList<AppInfo> getSelectedCanBackupApps() {
        if (canBackupApps == null || canBackupApps.size() == 0) {
            return null;
        }

        LinkedList<AppInfo> list = new LinkedList<>();
        for (AppInfo app : canBackupApps) {
            if (app.adFlag) {
                list.add(app);
            }
        }
        return list.size() > 0 ? list : null;
    }

    @Override
    public final void scrollToTop() {
        ScrollToTopHelper.scrollChildFragmentsToTop(getSupportFragmentManager());
    }
}
