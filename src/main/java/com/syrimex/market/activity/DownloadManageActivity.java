/*
 * Lists download tasks and completed download records on one screen, in two titled sections of a
 * pinned-section list, and runs batch and single-item actions on them. A DownloadListLoader reads
 * the waiting count, the task list and the completed records on a worker thread, then builds the
 * section list on the main thread and either fills the adapter or shows an empty hint. A content
 * observer on completed records and a download-state listener each replace the running loader with
 * a new one, unless the loadingInProgress flag is set. Clear-all, pause-all, resume-all,
 * cancel-all and the per-item cancel dialogs do their work in AsyncTasks that set that flag and
 * show a shared progress dialog first, then clear the flag when done; all but resume-all then
 * start a reload themselves. Many user actions also send StatFactory events.
 */
package com.syrimex.market.activity;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.syrimex.market.BaseActivity2;
import com.syrimex.market.R;
import com.syrimex.market.adapter.PinnedSectionAdapter;
import com.syrimex.market.adapter.itemfactory.DownloadTitleItemFactory;
import com.syrimex.market.adapter.itemfactory.DownloadedManageItemFactory;
import com.syrimex.market.adapter.itemfactory.DownloadingItemFactory;
import com.syrimex.market.dialog.MessageDialog;
import com.syrimex.market.dialog.ProgressDialog;
import com.syrimex.market.download.DownloadCache;
import com.syrimex.market.download.DownloadManager2;
import com.syrimex.market.download.DownloadProviderRecord;
import com.syrimex.market.download.DownloadQuery;
import com.syrimex.market.download.DownloadedRecord;
import com.syrimex.market.download.DownloadedRecordDao;
import com.syrimex.market.download.install.AppInstallUtils;
import com.syrimex.market.log.PageName;
import com.syrimex.market.log.StatFactory;
import com.syrimex.market.mainui.DownloadStateRegistry;
import com.syrimex.market.mainui.ScrollToTopHelper;
import com.syrimex.market.model.PackageState;
import com.syrimex.market.widget.HintView;
import com.syrimex.market.widget.PinnedSectionListView;
import com.syrimex.market.widget.QuickInstallTipsView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 下载管理
 */
@PageName(value = "DownloadHistory")
public class DownloadManageActivity extends BaseActivity2 implements DownloadTitleItemFactory.DownloadTitleListener, DownloadedManageItemFactory.DownloadedItemListener, DownloadingItemFactory.DownloadingItemListener {
    /**
     * Holds this same instance, set in onCreate; inner listeners and tasks use it as the Context
     * for stats events, detail intents and DAO calls.
     */
    private Activity activity;
    private PinnedSectionListView listView;
    protected HintView emptyHint;
    /**
     * Created by the first batch task that runs and reused by later ones; each task resets its
     * message, shows it in onPreExecute and dismisses it in onPostExecute.
     */
    private ProgressDialog loadingDialog = null;
    /**
     * Shared by the clear-all dialog and the single completed-record dialog. Each checkbox starts
     * from this value and writes back to it, so a choice made in one dialog carries over to the
     * next and into the background delete. Starts as true.
     */
    private boolean deleteApkFile = true;
    /**
     * Created in onCreate and registered through DownloadedRecord.registerObserver; onDestroy
     * removes it through this activity's content resolver.
     */
    private ContentObserver contentObserver;
    /**
     * Stays null until a load produces a non-empty list; after that, the same adapter receives
     * each new list through setData.
     */
    private PinnedSectionAdapter adapter;
    /**
     * The most recent list loader. Each reload cancels it with interruption and then replaces it.
     * AsyncTask calls onCancelled instead of onPostExecute for a cancelled task, so results from a
     * replaced load are never put on screen.
     */
    DownloadListLoader loadTask;

    /**
     * Starts the screen with a from_page extra and then logs an enter event. The caller's position
     * string goes only into that event, not into the intent.
     */
    public static void start10(Context context, String position) {
        Intent intent = new Intent(context, DownloadManageActivity.class);
        intent.putExtra("from_page", "manage_page");
        context.startActivity(intent);

        StatFactory.createEvent("downloadManage").lookup("enter_download_manager").param("enter_download_manager", position).send(context);
    }

    /**
     * Sets up the views and the optional install tips, starts the first load, and then registers
     * the two change sources that trigger later reloads.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download_manage);
        setTitle(R.string.item_downloading);
        activity = this;
        listView = (PinnedSectionListView) findViewById(R.id.list_downloadManager_list);
        emptyHint = (HintView) findViewById(R.id.hint_downloadManage_hint);
        QuickInstallTipsView quickInstallTipsView = (QuickInstallTipsView) findViewById(R.id.tipsView_downloadManager_tip);
        // The tips listener is attached only when shouldShow returns true. A tip click logs an
        // event and opens the auto-install settings; close only sends an event.
        if (QuickInstallTipsView.shouldShow(getBaseContext())) {
            quickInstallTipsView.setQuickInstallTipsClickListener(new QuickInstallTipsView.QuickInstallTipsListener() {
                @Override
                public void onTipsClick() {
                    StatFactory.createEvent("root_install").lookup("avoid_root_auto_install").param("update_page_tips", "click").send(getBaseContext());
                    AppInstallUtils.openAutoInstallSettings(DownloadManageActivity.this);
                }

                @Override
                public void onCloseClick() {
                    StatFactory.createEvent("root_install_close").lookup("avoid_root_auto_install").param("update_page_tips", "close").send(getBaseContext());
                }
            });
        }


        // The first load starts before the observer and listener are registered. A change that
        // arrives after registration cancels this task and starts a new one.
        loadTask = new DownloadListLoader(getBaseContext());
        loadTask.execute();

        if (contentObserver == null) {
            // The Handler is created on the main thread in onCreate, so onChange runs there, on
            // the same thread as the AsyncTask callbacks that read and write loadTask and
            // loadingInProgress.
            contentObserver = new ContentObserver(new Handler()) {
                @Override
                public void onChange(boolean selfChange) {
                    super.onChange(selfChange);
                    // Changes that arrive while a batch task holds loadingInProgress are dropped
                    // rather than queued. The clear, cancel and delete tasks start their own
                    // reload when they finish, as does pause-all. Resume-all only clears the flag.
                    if (!loadingInProgress) {
                        // Cancels with interruption and then starts a fresh loader, so the screen
                        // shows the newest data. The listener callbacks and the batch task
                        // completions repeat this same pattern.
                        if (loadTask != null && !loadTask.isCancelled()) {
                            loadTask.cancel(true);
                            loadTask = null;
                        }
                        loadTask = new DownloadListLoader(getBaseContext());
                        loadTask.execute();
                    }
                }
            };
        }

        // A failure here is only logged. The screen then gets no reloads from record changes, but
        // the download listener below is still registered.
        try {
            DownloadedRecord.registerObserver(getBaseContext(), contentObserver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The broadcast and state-change callbacks both run the same guarded reload as the content
        // observer, so they are also skipped while a batch task holds the flag.
        registerDownloadListener(new DownloadStateRegistry.DownloadListener2() {
            @Override
            public void onBroadcast(Intent intent) {
                if (!loadingInProgress) {
                    if (loadTask != null && !loadTask.isCancelled()) {
                        loadTask.cancel(true);
                        loadTask = null;
                    }
                    loadTask = new DownloadListLoader(getBaseContext());
                    loadTask.execute();
                }
            }

            @Override
            public void onStateChanged() {
                if (!loadingInProgress) {
                    if (loadTask != null && !loadTask.isCancelled()) {
                        loadTask.cancel(true);
                        loadTask = null;
                    }
                    loadTask = new DownloadListLoader(getBaseContext());
                    loadTask.execute();
                }
            }
        });
    }

    /**
     * Removes the observer and cancels the loader after the base class has run its own teardown.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // The observer was added through DownloadedRecord.registerObserver but is removed
            // directly here; any exception is only printed.
            getContentResolver().unregisterContentObserver(contentObserver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Cancelling the pending loader keeps its onPostExecute from reaching the adapter and
        // views after destroy.
        if (loadTask != null && !loadTask.isCancelled()) {
            loadTask.cancel(true);
            loadTask = null;
        }
    }

    /**
     * Set to true in the onPreExecute of each batch task and set to false again in its
     * onPostExecute. Clear-all resets it only when the activity is not finishing. While it is
     * true, observer and listener reloads are skipped instead of queued.
     */
    boolean loadingInProgress;

    /**
     * Asks for confirmation before deleting every completed record, with a checkbox for also
     * deleting the APK files; cancelable is set to false on the builder.
     */
    @Override
    public void onClearAll() {
        MessageDialog.Builder md = new MessageDialog.Builder(this);
        md.setTitle2(R.string.title_downloadManage_dialog_delete);
        md.cancelable = false;
        md.setMessage(R.string.delete_apk_file_notice_msg_all);
        md.setCheckBox(new MessageDialog.OnContentInflatedListener() {
            @Override
            public void initView(View dialogContentView) {
                CheckBox checkBox = (CheckBox) dialogContentView.findViewById(R.id.checkbox_dialogContent);
                // The checkbox starts from the shared deleteApkFile value. Toggling it updates
                // that field at once, before confirmation, so the new choice stays even if the
                // dialog is cancelled.
                checkBox.setChecked(deleteApkFile);
                checkBox.setText(R.string.delete_apk_file);
                checkBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        deleteApkFile = isChecked;
                        StatFactory.createEventBuilder("download_manager_click_clear").param("clear_history_checkbox", "clear_history_checkbox").send(activity);
                    }
                });
            }
        });
        md.setConfirmButton(R.string.ok, new MessageDialog.OnButtonClickListener() {
            @Override
            public boolean onButtonClick(MessageDialog context, View view) {
                // Deletes all records off the main thread. The progress dialog and flag are set
                // before the work starts, and the list is reloaded only after it finishes.
                new AsyncTask() {
                    @Override
                    protected void onPreExecute() {
                        loadingInProgress = true;
                        if (DownloadManageActivity.this.loadingDialog == null) {
                            DownloadManageActivity.this.loadingDialog = new ProgressDialog(DownloadManageActivity.this);
                            loadingDialog.setCancelable(false);
                        }
                        DownloadManageActivity.this.loadingDialog.setMessage(DownloadManageActivity.this.getString(R.string.waiting));
                        DownloadManageActivity.this.loadingDialog.show();
                    }

                    @Override
                    protected void onPostExecute(Object o) {
                        // When the activity is finishing, this skips the dismissal, the flag reset
                        // and the reload, so no list is rebuilt for a screen that is closing.
                        if (!isFinishing()) {
                            if (!isFinishing() && DownloadManageActivity.this.loadingDialog != null) {
                                DownloadManageActivity.this.loadingDialog.dismiss();
                            }
                            loadingInProgress = false;
                            if (!loadingInProgress) {
                                if (loadTask != null && !loadTask.isCancelled()) {
                                    loadTask.cancel(true);
                                    loadTask = null;
                                }
                                loadTask = new DownloadListLoader(getBaseContext());
                                loadTask.execute();
                            }
                        }
                    }

                    @Override
                    protected Object doInBackground(Object[] params) {
                        // deleteApkFile is read here on the worker thread after the dialog has
                        // closed, so the checkbox's last state decides whether files go too. The
                        // local-file event is sent only when that flag is true.
                        DownloadedRecordDao.deleteAll(activity, deleteApkFile);
                        if (deleteApkFile) {
                            StatFactory.createEventBuilder("download_manager_click_load_type").param("click_type", "clear_all_history_local_file").send(activity);
                        }
                        return null;
                    }
                }.execute();
                // Logged right after the task is started, so it does not wait for the deletion to
                // complete.
                StatFactory.createEventBuilder("download_manager_click_clear").param("clear_history_ok", "clear_history_ok").send(activity);
                return false;
            }
        });
        md.setCancelButton(R.string.cancel, new MessageDialog.OnButtonClickListener() {
            @Override
            public boolean onButtonClick(MessageDialog context, View view) {
                StatFactory.createEventBuilder("download_manager_click_clear").param("clear_history_cancel", "clear_history_cancel").send(activity);
                StatFactory.createEventBuilder("download_manager_click_load_type").param("click_type", "clear_all_history_dialog_cancel").send(activity);
                return false;
            }
        });
        md.show();
        // The show events are sent right after show(), whatever the user chooses later.
        StatFactory.createEventBuilder("download_manager_click_clear").param("clear_history_show", "clear_history_show").send(activity);

        StatFactory.createEventBuilder("download_manager_click_load_type").param("click_type", "clear_all_history").send(activity);
    }

    /**
     * Pauses every unfinished task by writing values straight into its download-provider row and
     * updating the matching cache state, then reloads the list. No confirmation is asked.
     */
    @Override
    public void onPauseAll() {
        new AsyncTask() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                loadingInProgress = true;
                if (DownloadManageActivity.this.loadingDialog == null) {
                    DownloadManageActivity.this.loadingDialog = new ProgressDialog(DownloadManageActivity.this);
                    loadingDialog.setCancelable(false);
                }
                DownloadManageActivity.this.loadingDialog.setMessage(DownloadManageActivity.this.getString(R.string.waiting));
                DownloadManageActivity.this.loadingDialog.show();
            }

            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute((Void) o);
                // Unlike clear-all, this resets the flag even while finishing; only the dismissal
                // and the reload check isFinishing.
                if (!isFinishing() && DownloadManageActivity.this.loadingDialog != null) {
                    DownloadManageActivity.this.loadingDialog.dismiss();
                }
                loadingInProgress = false;
                if (!isFinishing()) {
                    if (loadTask != null && !loadTask.isCancelled()) {
                        loadTask.cancel(true);
                        loadTask = null;
                    }
                    loadTask = new DownloadListLoader(getBaseContext());
                    loadTask.execute();
                }
            }

            @Override
            protected Object doInBackground(Object[] params) {
                // If getBaseContext returns null, nothing is paused, but onPostExecute still
                // dismisses the dialog and reloads.
                Context context = DownloadManageActivity.this.getBaseContext();
                if (context != null) {
                    List<DownloadProviderRecord> list = DownloadQuery.getUnfinishedTasks(context);
                    if (list != null) {
                        for (DownloadProviderRecord provider : list) {
                            // mark the task as paused in the download provider
                            ContentValues contentValues = new ContentValues();
                            contentValues.put("visibility", Integer.valueOf(2));
                            contentValues.put("status", Integer.valueOf(197));
                            contentValues.put("control", Integer.valueOf(1));
                            // Each row is addressed by the URI for its provider id, with no
                            // selection, and is updated one task at a time inside the loop.
                            context.getContentResolver().update(DownloadProviderRecord.uriFor(provider.id), contentValues, null, null);

                            // The cache is looked up with the task's category and categoryId, the
                            // same pair that cancel-all and the single-record delete use for
                            // DownloadCache.
                            DownloadCache downloadCache = DownloadCache.loadCache(context, provider.toAppInfo().category, provider.toAppInfo().categoryId);
                            // The cache state changes only when the cached versionCode equals the
                            // task's categoryId. A cache for a different value keeps its old
                            // state; for example, versionCode 12 against categoryId 13 is left
                            // alone.
                            if (downloadCache != null && downloadCache.versionCode == provider.toAppInfo().categoryId) {
                                downloadCache.setState(context, PackageState.INSTALL_DOWNLOAD_PAUSED);
                            }
                        }
                    }
                }
                return null;
            }
        }.execute();
    }

    /**
     * Restarts each unfinished task through startDownload2 and skips null entries. Its
     * onPostExecute starts no reload of its own.
     */
    @Override
    public void onResumeAll() {
        new AsyncTask() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                loadingInProgress = true;
                if (DownloadManageActivity.this.loadingDialog == null) {
                    DownloadManageActivity.this.loadingDialog = new ProgressDialog(DownloadManageActivity.this);
                    loadingDialog.setCancelable(false);
                }
                DownloadManageActivity.this.loadingDialog.setMessage(DownloadManageActivity.this.getString(R.string.waiting));
                DownloadManageActivity.this.loadingDialog.show();
            }

            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute((Void) o);
                if (!isFinishing() && DownloadManageActivity.this.loadingDialog != null) {
                    DownloadManageActivity.this.loadingDialog.dismiss();
                }
                // After this, the list changes only through observer or listener reloads, which
                // are no longer blocked by the flag.
                loadingInProgress = false;
            }

            @Override
            protected Object doInBackground(Object[] params) {
                Context context = DownloadManageActivity.this.getBaseContext();
                if (context != null) {
                    List<DownloadProviderRecord> list = DownloadQuery.getUnfinishedTasks(context);
                    if (list != null) {
                        for (DownloadProviderRecord provider : list) {
                            if (provider != null) {
                                DownloadManager2.getInstance(context).startDownload2(provider.toAppInfo());
                            }
                        }
                    }
                }
                return null;
            }
        }.execute();
    }

    /**
     * After confirmation, cancels every task from getAllTasks and removes each task's provider
     * row, local file and cache. Pause-all and resume-all act only on unfinished tasks.
     */
    @Override
    public void onCancelAll() {
        MessageDialog.Builder builder = new MessageDialog.Builder(this);
        builder.setTitle2(R.string.title_cancelDownloadDialog);
        builder.setMessage(R.string.message_cancelDownloadDialog);
        builder.cancelable = false;
        builder.setConfirmButton(R.string.button_ancelDownloadDialog_confirm, new MessageDialog.OnButtonClickListener() {
            @Override
            public boolean onButtonClick(MessageDialog context, View view) {
                new AsyncTask() {

                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                        loadingInProgress = true;
                        if (DownloadManageActivity.this.loadingDialog == null) {
                            DownloadManageActivity.this.loadingDialog = new ProgressDialog(DownloadManageActivity.this);
                            loadingDialog.setCancelable(false);
                        }
                        DownloadManageActivity.this.loadingDialog.setMessage(DownloadManageActivity.this.getString(R.string.waiting));
                        DownloadManageActivity.this.loadingDialog.show();
                    }

                    @Override
                    protected void onPostExecute(Object o) {
                        if (!isFinishing() && DownloadManageActivity.this.loadingDialog != null) {
                            DownloadManageActivity.this.loadingDialog.dismiss();
                        }
                        loadingInProgress = false;
                        if (!loadingInProgress) {
                            if (loadTask != null && !loadTask.isCancelled()) {
                                loadTask.cancel(true);
                                loadTask = null;
                            }
                            loadTask = new DownloadListLoader(getBaseContext());
                            loadTask.execute();
                        }
                    }

                    @Override
                    protected Object doInBackground(Object[] params) {
                        Context context = DownloadManageActivity.this.getBaseContext();
                        if (context != null) {
                            List<DownloadProviderRecord> list = DownloadQuery.getAllTasks(context);
                            if (list != null) {
                                for (DownloadProviderRecord record : list) {
                                    if (record != null) {
                                        // cancelDownload and the debug log run for each non-null
                                        // record, whether or not a cache exists for it.
                                        DownloadManager2.getInstance(context).cancelDownload(record.toAppInfo().category, record.toAppInfo().categoryId);
                                        DownloadManager2.logDownloadDebugInfo(context, "cancel", record.toAppInfo().category, record.toAppInfo().categoryId);
                                        DownloadCache downloadCache = DownloadCache.loadCache(context, record.toAppInfo().category, record.toAppInfo().categoryId);
                                        // The row delete, file delete, cancel event and cache
                                        // removal run only for records that have a DownloadCache,
                                        // because the row URI comes from that cache.
                                        if (downloadCache != null) {
                                            Uri uri = downloadCache.downloadUri;
                                            context.getContentResolver().delete(uri, null, null);
                                            // The file is looked up from the completed-record DAO
                                            // with the same category and categoryId, and is
                                            // deleted only if it exists on disk.
                                            File file = DownloadedRecordDao.getFile(context, record.toAppInfo().category, record.toAppInfo().categoryId);
                                            if (file != null && file.exists()) {
                                                file.delete();
                                            }
                                            // The event reads infoType from the loaded cache and
                                            // looks up the start page by the same key, so it has
                                            // to run before removeCache on the next line.
                                            StatFactory.createGroupEvent("download_cancel").packageName(record.toAppInfo().category).infoType(downloadCache.infoType.name()).startPage(DownloadCache.getStartPage(context, record.toAppInfo().category, record.toAppInfo().categoryId)).submit(context);
                                            DownloadCache.removeCache(context, record.toAppInfo().category, record.toAppInfo().categoryId);
                                        }
                                    }
                                }
                            }
                        }
                        return null;
                    }
                }.execute();
                return false;
            }
        });
        builder.setCancelButton(R.string.button_ancelDownloadDialog_cancel, new MessageDialog.OnButtonClickListener() {
            @Override
            public boolean onButtonClick(MessageDialog context, View view) {
                return false;
            }
        });
        builder.show();
    }

    @Override
    public void onItemClick(final DownloadProviderRecord record) {
        // The detail page is chosen by the provider record's appId and category.
        startActivity(AppDetailActivity.createIntent(activity, record.toAppInfo().appId, record.toAppInfo().category));
        StatFactory.createEventBuilder("download_manager_click_load_type").param("click_type", "show_detail").send(activity);
    }

    /**
     * Cancels a single task after confirmation. Unlike cancel-all, it only calls cancelDownload
     * and does not delete the provider row, the file or the cache here.
     */
    @Override
    public void onCancelClick(final DownloadProviderRecord record) {
        MessageDialog.Builder builder = new MessageDialog.Builder(this);
        builder.setTitle2(R.string.title_downloadManage_dialog_delete_task);
        builder.setMessage(R.string.delete_apk_file_downing_notice_msg_new);
        builder.cancelable = false;
        builder.setConfirmButton(R.string.ok, new MessageDialog.OnButtonClickListener() {
            @Override
            public boolean onButtonClick(MessageDialog context, View view) {
                new AsyncTask() {

                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                        loadingInProgress = true;
                        if (DownloadManageActivity.this.loadingDialog == null) {
                            DownloadManageActivity.this.loadingDialog = new ProgressDialog(DownloadManageActivity.this);
                            loadingDialog.setCancelable(false);
                        }
                        DownloadManageActivity.this.loadingDialog.setMessage(DownloadManageActivity.this.getString(R.string.waiting));
                        DownloadManageActivity.this.loadingDialog.show();
                    }

                    @Override
                    protected void onPostExecute(Object o) {
                        if (!isFinishing() && DownloadManageActivity.this.loadingDialog != null) {
                            DownloadManageActivity.this.loadingDialog.dismiss();
                        }
                        loadingInProgress = false;
                        if (!loadingInProgress) {
                            if (loadTask != null && !loadTask.isCancelled()) {
                                loadTask.cancel(true);
                                loadTask = null;
                            }
                            loadTask = new DownloadListLoader(getBaseContext());
                            loadTask.execute();
                        }
                    }

                    @Override
                    protected Object doInBackground(Object[] params) {
                        DownloadManager2.getInstance(activity).cancelDownload(record.toAppInfo().category, record.toAppInfo().categoryId);
                        return null;
                    }
                }.execute();
                // Sent as soon as the task is started, before the cancel completes.
                StatFactory.createEvent("delete_downing").lookup("download_manager_click_load_type").param("click_type", "cancel").send(activity);
                return false;
            }
        });
        builder.setCancelButton(R.string.cancel, new MessageDialog.OnButtonClickListener() {
            @Override
            public boolean onButtonClick(MessageDialog context, View view) {
                return false;
            }
        });
        builder.show();
    }

    @Override
    public void onItemClick(final DownloadedRecord record) {
        // Completed records supply toAppInfo().id, while provider records supply appId, to build
        // the same detail intent.
        startActivity(AppDetailActivity.createIntent(activity, record.toAppInfo().id, record.toAppInfo().category));
        StatFactory.createEventBuilder("download_manager_click_load_type").param("click_type", "show_detail").send(activity);
    }

    /**
     * Deletes one completed record after confirmation, using the same shared deleteApkFile
     * checkbox as clear-all, so its default is whatever was last chosen in either dialog.
     */
    @Override
    public void onCancelClick(final DownloadedRecord record) {
        MessageDialog.Builder builder = new MessageDialog.Builder(this);
        builder.setTitle2(R.string.title_downloadManage_dialog_delete_task);
        builder.setMessage(R.string.delete_apk_file_downloaded_notice_msg_new);
        builder.cancelable = false;
        builder.setCheckBox(new MessageDialog.OnContentInflatedListener() {
            @Override
            public void initView(View dialogContentView) {
                CheckBox checkBox = (CheckBox) dialogContentView.findViewById(R.id.checkbox_dialogContent);
                checkBox.setChecked(deleteApkFile);
                checkBox.setText(R.string.delete_apk_file);
                checkBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        deleteApkFile = isChecked;
                        StatFactory.createEventBuilder("download_manager_click_clear").param("clear_singal_history_checkbox", "clear_singal_history_checkbox").send(activity);
                    }
                });
            }
        });
        builder.setConfirmButton(R.string.ok, new MessageDialog.OnButtonClickListener() {
            @Override
            public boolean onButtonClick(MessageDialog context, View view) {
                new AsyncTask() {
                    @Override
                    protected void onPreExecute() {
                        loadingInProgress = true;
                        if (DownloadManageActivity.this.loadingDialog == null) {
                            DownloadManageActivity.this.loadingDialog = new ProgressDialog(DownloadManageActivity.this);
                            loadingDialog.setCancelable(false);
                        }
                        DownloadManageActivity.this.loadingDialog.setMessage(DownloadManageActivity.this.getString(R.string.waiting));
                        DownloadManageActivity.this.loadingDialog.show();

                        // This local-file event uses the clear-all click type and is sent on the
                        // main thread before the delete starts.
                        if (deleteApkFile)
                            StatFactory.createEventBuilder("download_manager_click_load_type").param("click_type", "clear_all_history_local_file").send(activity);
                    }

                    @Override
                    protected void onPostExecute(Object o) {
                        if (!isFinishing() && DownloadManageActivity.this.loadingDialog != null) {
                            DownloadManageActivity.this.loadingDialog.dismiss();
                        }
                        loadingInProgress = false;
                        if (!loadingInProgress) {
                            if (loadTask != null && !loadTask.isCancelled()) {
                                loadTask.cancel(true);
                                loadTask = null;
                            }
                            loadTask = new DownloadListLoader(getBaseContext());
                            loadTask.execute();
                        }
                    }

                    @Override
                    protected Object doInBackground(Object[] params) {
                        // deleteApkFile is passed through to delete2. The cache for the same
                        // category and categoryId is removed after the record.
                        DownloadedRecordDao.delete2(DownloadManageActivity.this, record.toAppInfo().category, record.toAppInfo().categoryId, deleteApkFile);
                        DownloadCache.removeCache(DownloadManageActivity.this, record.toAppInfo().category, record.toAppInfo().categoryId);
                        return null;
                    }
                }.execute();
                StatFactory.createEventBuilder("download_manager_click_clear").param("clear_singal_history_ok", "clear_singal_history_ok").send(activity);
                return false;
            }
        });
        builder.setCancelButton(R.string.cancel, new MessageDialog.OnButtonClickListener() {
            @Override
            public boolean onButtonClick(MessageDialog context, View view) {
                StatFactory.createEventBuilder("clear_singal_history_cancel").param("clear_singal_history_cancel", "clear_singal_history_cancel").send(activity);
                StatFactory.createEventBuilder("download_manager_click_load_type").param("click_type", "clear_all_history_dialog_cancel").send(activity);
                return false;
            }
        });
        builder.show();
        StatFactory.createEventBuilder("download_manager_click_clear").param("clear_singal_history_show", "clear_singal_history_show").send(activity);
    }

    /**
     * Called by the loader when both sections are empty. The hint gets the empty message, and the
     * page log and this activity for its recommend content.
     */
    protected void showEmptyHint() {
        this.emptyHint.newEmptyBuilder(getString(R.string.hint_downloadManage_empty)).withRecommend(getPageLog(), this).show();
    }

    @Override
    public void scrollToTop() {
        // Delegates to the shared helper so this screen's list follows the app's scroll-to-top
        // behaviour.
        ScrollToTopHelper.scrollListToTop(listView);
    }


    /**
     * Loads both sections. Its fields are filled in doInBackground and read in onPostExecute, and
     * AsyncTask orders those two steps across threads. An instance is run once and then replaced,
     * never re-executed.
     */
    final class DownloadListLoader extends AsyncTask {
        /**
         * Comes from countWaiting and is shown as the header's running count, apart from the task
         * count that is formatted into the title.
         */
        private int loadingCount;
        private ArrayList<DownloadedRecord> completedTasks;
        private ArrayList<DownloadProviderRecord> downloadingTasks;
        private Context context;

        @Override
        protected Object doInBackground(Object[] params) {
            // The three queries run one after another on the worker thread. A null result leaves
            // its section out.
            loadingCount = DownloadQuery.countWaiting(context);
            downloadingTasks = DownloadQuery.getAllTasks(context);
            completedTasks = DownloadedRecordDao.listAll(context);
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute((Void) o);
            // A mixed list, in order: downloading header, tasks, completed header, records. For
            // example, 3 tasks and 2 records give 7 items: header, 3 tasks, header, 2 records.
            ArrayList listDataList = new ArrayList<>();
            if (downloadingTasks != null && downloadingTasks.size() > 0) {
                // The downloading header is built with 1 and the completed header with 2. The
                // title formats the task count, so 3 tasks pass 3 into
                // text_downloadManage_loading.
                DownloadTitleItemFactory.DownloadTitleData downloading = new DownloadTitleItemFactory.DownloadTitleData(1, getString(R.string.text_downloadManage_loading, downloadingTasks.size()));
                downloading.runningCount = loadingCount;
                listDataList.add(downloading);
                listDataList.addAll(downloadingTasks);
            }
            if (completedTasks != null && completedTasks.size() > 0) {
                listDataList.add(new DownloadTitleItemFactory.DownloadTitleData(2, getString(R.string.text_downloadManage_complete, completedTasks.size())));
                listDataList.addAll(completedTasks);
            }

            // A section with no items is left out together with its header, so this size is zero
            // only when both lists are empty or null.
            if (listDataList.size() == 0) {
                showEmptyHint();
            } else {
                // The three factories are added once, when the adapter is first made. Each one
                // receives this activity, which implements their listener interfaces, so row
                // clicks call back into the dialog methods above.
                if (adapter == null) {
                    adapter = new PinnedSectionAdapter(listDataList);
                    adapter.addItemFactory(new DownloadTitleItemFactory(DownloadManageActivity.this));
                    adapter.addItemFactory(new DownloadingItemFactory(DownloadManageActivity.this));
                    adapter.addItemFactory(new DownloadedManageItemFactory(DownloadManageActivity.this));
                    listView.setAdapter(adapter);
                } else {
                    adapter.setData(listDataList);
                }
                // Hides the hint so a list that returns after an empty state becomes visible.
                emptyHint.setVisibility(View.GONE);
            }
        }

        /**
         * Keeps the context given by the activity, which is the base context at every call site,
         * for use in the queries.
         */
        DownloadListLoader(Context context) {
            this.context = context;
        }
    }
}
