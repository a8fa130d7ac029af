/*
 * Shows the user's favorite apps as a paged, checkable list with two batch actions: install or
 * download the checked apps, or remove them from favorites. The first page comes from
 * onPortraitClick, which builds a new adapter; onLoadMore appends later pages, starting from the
 * index kept in page. Which rows are checked is held only in each AppInfo's adFlag, which
 * getCheckedApps reads and updateButtons turns into button labels and enabled states. Removal runs
 * from a confirm dialog through cancelCollect to either removeCanceledApps or showCancelFailure,
 * and a completed removal sets RESULT_OK for the caller.
 */
package com.syrimex.market.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.syrimex.market.BaseActivity2;
import com.syrimex.market.R;
import com.syrimex.market.adapter.itemfactory.AppCollectEditItemFactory;
import com.syrimex.market.adapter.itemfactory.LoadMoreItemFactory;
import com.syrimex.market.dialog.MessageDialog;
import com.syrimex.market.dialog.ProgressDialog;
import com.syrimex.market.download.DownloadCache;
import com.syrimex.market.download.DownloadManager2;
import com.syrimex.market.download.install.InstallManager;
import com.syrimex.market.log.PageHistory;
import com.syrimex.market.log.PageInfo;
import com.syrimex.market.log.PageName;
import com.syrimex.market.log.StatFactory;
import com.syrimex.market.mainui.ScrollToTopHelper;
import com.syrimex.market.model.AppInfo;
import com.syrimex.market.model.PackageState;
import com.syrimex.market.net.SelroVanListRequest;
import com.syrimex.market.net.RequestError;
import com.syrimex.market.net.ResponseListener;
import com.syrimex.market.net.request.CancelCollectAppRequest;
import com.syrimex.market.net.request.CollectAppListRequest;
import com.syrimex.market.net.response.AppListResponse;
import com.syrimex.market.net.response.BaseResponse;
import com.syrimex.market.util.ToastUtils;
import com.syrimex.market.util.thread.SelroVanAsyncTask;
import com.syrimex.market.widget.HintView;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import me.evdanor.adapter.OnListLoadMoreListener;

@PageName("MyFavoritesAppList")
public class AppCollectEditActivity extends BaseActivity2 implements AppCollectEditItemFactory.OnAppCollectListener, OnListLoadMoreListener {

    /**
     * Has no methods; only whether an instance or null is passed matters, and onPortraitClick
     * hands the same value to its retry listener.
     */
    interface LoadCallback {

    }

    /**
     * Replaced on each successful first-page load; getCheckedApps, and so updateButtons(false),
     * reads its dataList and needs it to be set.
     */
    me.evdanor.adapter.ItemListAdapter adapter;
    HintView hintView;
    /**
     * Start index for the next page request, taken from the last response's getNextIndex().
     */
    int page;
    protected boolean isLoading;
    ListView listView;
    private TextView cancelButton;
    private TextView downloadButton;

    /**
     * Request code 2 identifies this screen's result to the calling activity.
     */
    public static void startForResult(Activity activity) {
        activity.startActivityForResult(new Intent(activity, AppCollectEditActivity.class), 2);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setTitle(R.string.item_favorite_apps);
        setContentView(R.layout.activity_app_collect_edit);
        this.hintView = (HintView) findViewById(R.id.hint_appCollectEdit_hint);
        this.listView = (ListView) findViewById(R.id.list_appCollectEdit_content);
        this.downloadButton = (TextView) findViewById(R.id.button_appCollectEdit_download);
        // Both buttons start disabled and are enabled only by updateButtons once at least one row
        // is checked.
        this.downloadButton.setEnabled(false);
        this.downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                StatFactory.createFilterEvent("favorite_button_batch_download").lookup("favorite_button_batch_download").send(getBaseContext());
                // getCheckedApps returns null rather than an empty list, so with nothing checked
                // no task is started.
                final List checkedApps = getCheckedApps();
                if (checkedApps != null) {
                    new SelroVanAsyncTask() {
                        // Position in adapter.dataList of the app last handled by enqueueDownload,
                        // reused for its download log string and stat event.
                        int index = 0;

                        @Override
                        public final void enqueueDownload(Object[] os) {
                            // Only the first element is used; doInBackground builds single-element
                            // arrays.
                            AppInfo[] appInfos = (AppInfo[]) os;
                            if (appInfos != null && appInfos.length > 0) {
                                AppInfo appInfo = appInfos[0];
                                // The position is looked up in adapter.dataList so the logged position
                                // matches the row; it is -1 if the app is no longer there.
                                index = adapter.dataList.indexOf(appInfo);
                                appInfo.originalUrl = PageInfo.buildLogString(new PageInfo(""), index);
                                appInfo.extraText = PageHistory.getInstance().getHistory();
                                DownloadManager2.getInstance(getBaseContext()).startDownload2(appInfo);
                                // Apps with rating 2 get no "download scheduled" toast; the
                                // download itself is still started.
                                if (appInfo.rating != 2) {
                                    ToastUtils.showToast(getBaseContext(), appInfo.packageName + getBaseContext().getString(R.string.download_scheduled));
                                }

                                StatFactory.createFilterEvent("listDLClick")
                                        .withPageInfo(new PageInfo(""))
                                        .withTag("")
                                        .withPosition(index)
                                        .withAppId(appInfo.appId)
                                        .withExtra("incrementalUpdate").submit(AppCollectEditActivity.this);
                            }
                        }

                        @Override
                        public final void onPostExecute(Object obj) {
                            // doInBackground cleared adFlag on every checked app, so this recount
                            // normally finds none; for example, with three apps checked, the
                            // labels return to their plain text and both buttons are disabled.
                            updateButtons(false);
                            adapter.notifyDataSetChanged();
                        }

                        @Override
                        public final Object doInBackground() {
                            // Iterates the list captured at click time, and rechecks adFlag
                            // because a row may have been unchecked since.
                            for (Object appInfo : checkedApps) {
                                if (appInfo != null && ((AppInfo) appInfo).adFlag) {
                                    ((AppInfo) appInfo).adFlag = false;
                                    if (((AppInfo) appInfo).rating != 1) {
                                        // Download state is looked up by category and categoryId;
                                        // a missing state counts as INITIAL, which falls through
                                        // to the download branch below.
                                        PackageState state = DownloadCache.getState(getBaseContext(), ((AppInfo) appInfo).category, ((AppInfo) appInfo).categoryId);
                                        if (state == null) {
                                            state = PackageState.INITIAL;
                                        }
                                        // A finished download and a ready download both go
                                        // straight to the installer instead of downloading again.
                                        if (state.isDownloadSuccess()) {
                                            InstallManager.getInstance().createPackageInstall(((AppInfo) appInfo).category, ((AppInfo) appInfo).categoryId).install(getBaseContext());
                                        } else if (state.isDownloadReady()) {
                                            InstallManager.getInstance().createPackageInstall(((AppInfo) appInfo).category, ((AppInfo) appInfo).categoryId).install(getBaseContext());
                                        } else {
                                            AppInfo[] appInfos = {(AppInfo) appInfo};
                                            // Hand the app to the main thread, unless the task was cancelled
                                            if (!cancelled.get()) {
                                                SelroVanAsyncTask.handler.obtainMessage(2, new SelroVanAsyncTask.TaskResult(this, appInfos)).sendToTarget();
                                            }
                                        }
                                    }
                                }
                            }
                            return null;
                        }
                    }.execute(new Void[0]);
                }
            }
        });
        this.cancelButton = (TextView) findViewById(R.id.button_appCollectEdit_cancel);
        // Enabled, like the download button, only while updateButtons counts at least one checked
        // app.
        this.cancelButton.setEnabled(false);
        this.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                StatFactory.createFilterEvent("favorite_button_batch_cancel").lookup("favorite_button_batch_cancel").send(getBaseContext());
                // The list is captured here, so the confirm dialog acts on the selection at the
                // moment of the click.
                final List checkedApps = getCheckedApps();
                if (checkedApps != null) {
                    MessageDialog.Builder builder = new MessageDialog.Builder(AppCollectEditActivity.this);
                    builder.setTitle2(R.string.text_collect_cancel);
                    // The count is both the plural quantity and the format argument; with three
                    // apps checked, the plural form for three is chosen and shown with 3.
                    builder.message = getResources().getQuantityString(R.plurals.message_collect_dialog_cancel, checkedApps.size(), checkedApps.size());
                    builder.setConfirmButton(R.string.ok, new MessageDialog.OnButtonClickListener() {
                        @Override
                        public final boolean onButtonClick(MessageDialog dialog, View view) {
                            cancelCollect(checkedApps);
                            return false;
                        }
                    });
                    builder.setCancelButton(R.string.cancel);
                    builder.show();
                }
            }
        });
        this.isLoading = false;
        // Starts the first-page load as soon as the views and listeners are set.
        onPortraitClick(null);
    }

    /**
     * Shows the loading hint, then requests the first page; an empty result shows the empty hint,
     * a failure binds a retry that calls this method again with the same callback.
     */
    private void onPortraitClick(final LoadCallback loadCallback) {
        this.hintView.newLoadingBuilder().show();
        new CollectAppListRequest(getBaseContext(), new ResponseListener() {
            @Override
            public final void onSuccess(Object obj) {
                AppListResponse appListResponse = (AppListResponse) obj;
                // A null response, a null list and an empty list all lead to the empty hint
                // instead of a list.
                if (appListResponse == null || appListResponse.appList == null || appListResponse.appList.size() <= 0) {
                    HintView.EmptyBuilder builder = AppCollectEditActivity.this.hintView.newEmptyBuilderFromRes(R.string.app_no_favorites).withRecommend(getPageLog(), AppCollectEditActivity.this);
                    // The button on the empty hint only sends a stat event from here.
                    builder.withButton(builder.host.getContext().getResources().getString(R.string.button_oneKeyFavoriteInstalled), new View.OnClickListener() {
                        @Override
                        public final void onClick(View view) {
                            StatFactory.createEvent("collect").lookup("favorite_button_one_key_favorite").send(getBaseContext());
                        }
                    });
                    builder.show();
                    return;
                }

                // A new adapter replaces any earlier one, so a reload drops pages appended by
                // onLoadMore and starts again from this response's list.
                adapter = new me.evdanor.adapter.ItemListAdapter(appListResponse.appList);
                adapter.addFactory(new AppCollectEditItemFactory(AppCollectEditActivity.this));
                adapter.setLoadMoreFactory(new LoadMoreItemFactory(AppCollectEditActivity.this));
                adapter.setLoadMoreEnd(appListResponse.isEnd());

                // The next index is kept so the next-page request in onLoadMore() continues from here.
                page = appListResponse.getNextIndex();
                listView.setAdapter(adapter);

                // Labels are reset without counting, as a freshly loaded list is treated as having
                // nothing checked.
                updateButtons(true);
                hintView.hide(false);
                if (loadCallback != null) {
                    return;
                }
            }

            @Override
            public final void onError(RequestError requestError) {
                requestError.bindHintView(hintView, new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        onPortraitClick(loadCallback);
                    }
                });
            }
        }).commitFor(this);
    }

    /**
     * With reset true, the labels and disabled state are forced without reading the list;
     * otherwise the checked apps are counted, for example two checked gives both counted labels
     * with 2 and enables both buttons.
     */
    private void updateButtons(boolean reset) {
        if (reset) {
            this.cancelButton.setText(R.string.text_collect_cancel);
            this.downloadButton.setText(R.string.text_collect_install);
            this.downloadButton.setEnabled(false);
            this.cancelButton.setEnabled(false);
            return;
        }

        List checkedApps = getCheckedApps();
        int size = checkedApps != null ? checkedApps.size() : 0;
        // A null list from getCheckedApps counts as zero, giving the plain labels and disabled
        // buttons below.
        if (size > 0) {
            this.cancelButton.setText(getString(R.string.text_collect_cancel_with_count, size));
            this.downloadButton.setText(getString(R.string.text_collect_install_with_count, size));
            this.downloadButton.setEnabled(true);
            this.cancelButton.setEnabled(true);
            return;
        }

        this.cancelButton.setText(R.string.text_collect_cancel);
        this.downloadButton.setText(R.string.text_collect_install);
        this.downloadButton.setEnabled(false);
        this.cancelButton.setEnabled(false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 111 triggers a reload, which restarts from the first
        // page.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 111:
                    onPortraitClick(null);
                    break;
            }
        }
    }

    @Override
    public final void scrollToTop() {
        // Delegates to ScrollToTopHelper on the list view.
        ScrollToTopHelper.scrollListToTop(this.listView);
    }

    /**
     * Called from the item factory when a row's checkbox changes; the buttons are recounted first,
     * then a stat event is tagged by rating.
     */
    @Override
    public final void onAppCollectToggled(AppInfo appInfo) {
        updateButtons(false);

        // Ratings 0, 1 and 2 map to the three app_type values; any other rating sends no event.
        String appType = appInfo.rating == 0 ? "NOT_INSTALLED" : appInfo.rating == 1 ? "PACKAGE_INSTALLED" : appInfo.rating == 2 ? "backup" : null;
        if (appType != null) {
            StatFactory.createEventBuilderWithParam("favorite_checkbox", "app_type", appType).send(this);
        }
    }

    /**
     * Requests the next page starting at page. A null response keeps page unchanged and is passed
     * to historyAdapter.setLoadMoreEnd as true.
     */
    @Override
    public final void onLoadMore(final me.evdanor.adapter.ItemListAdapter historyAdapter) {
        SelroVanListRequest collectAppListRequest = new CollectAppListRequest(getBaseContext(), new ResponseListener() {
            @Override
            public final void onSuccess(Object obj) {
                AppListResponse appListResponse = (AppListResponse) obj;
                historyAdapter.addAll(appListResponse != null ? (Collection) appListResponse.appList : (Collection) null);
                AppCollectEditActivity.this.page = appListResponse != null ? appListResponse.getNextIndex() : AppCollectEditActivity.this.page;
                historyAdapter.setLoadMoreEnd(appListResponse == null || appListResponse.isEnd());
            }

            @Override
            public final void onError(RequestError requestError) {
                // page is left as it was, so a retried load-more asks for the same index again.
                historyAdapter.loadMoreFailed();
            }
        });
        // The request continues from the index stored after the previous page.
        collectAppListRequest.startIndex = this.page;
        collectAppListRequest.commitFor(this);
    }

    /**
     * Collects checked apps in dataList order, skipping entries that are not AppInfo; the
     * LinkedList is created only when the first checked app is found, so nothing checked gives
     * null.
     */
    final List<AppInfo> getCheckedApps() {
        List<AppInfo> list = null;
        for (Object next : this.adapter.dataList) {
            if (next instanceof AppInfo) {
                AppInfo appInfo = (AppInfo) next;
                if (appInfo.adFlag) {
                    if (list == null) {
                        list = new LinkedList<>();
                    }
                    list.add(appInfo);
                }
            }
        }
        return list;
    }

    private void cancelCollect(final List checkedApps) {
        // The stat event is sent only for batches of more than one app.
        if (checkedApps.size() > 1) {
            StatFactory.createFilterEvent("favorite_batch_cancel_progress_dialog_diaplsy").lookup("favorite_batch_cancel_progress_dialog_diaplsy").send(this);
        }
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(null);
        progressDialog.setMessage(R.string.message_collect_progress_cancel);
        progressDialog.setIndeterminate(true);
        // The dialog can be cancelled, but no cancel listener is attached, so backing out of it
        // runs no code here.
        progressDialog.setCancelable(true);
        progressDialog.setOnCancelListener(null);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        // The request carries the feature key and the exact list that was confirmed, which is also
        // reused on retry.
        new CancelCollectAppRequest(getBaseContext(), getFeatureKey(), checkedApps, new ResponseListener() {
            @Override
            public final void onSuccess(Object obj) {
                // A response that arrives but reports no success is handled the same way as a
                // request error.
                if (((BaseResponse) obj).isSuccess()) {
                    progressDialog.dismiss();
                    if (checkedApps.size() > 0) {
                        updateButtons(true);
                    }
                    // Removal is done after the buttons are reset; removeCanceledApps then
                    // recounts whatever is still checked.
                    removeCanceledApps(checkedApps);
                    return;
                }
                progressDialog.dismiss();
                showCancelFailure(checkedApps);
            }

            @Override
            public final void onError(RequestError requestError) {
                progressDialog.dismiss();
                showCancelFailure(checkedApps);
            }
        }).commitFor(this);
    }

    /**
     * Removes the entries of checkedApps, whatever their flag is now, so a selection changed while
     * the cancel request is in flight is left alone. checkedApps also gives the count in the toast.
     */
    private void removeCanceledApps(List checkedApps) {
        Iterator iterator = this.adapter.dataList.iterator();
        while (iterator.hasNext()) {
            Object next = iterator.next();
            // Matching uses the list's contains, so rows are removed by equality with the
            // confirmed apps, not by their current flag.
            if ((next instanceof AppInfo) && checkedApps.contains(next)) {
                iterator.remove();
            }
        }

        this.adapter.notifyDataSetChanged();
        updateButtons(false);
        // The toast count is the size of the confirmed list, not the number of rows actually
        // removed.
        ToastUtils.showToast(getBaseContext(), getResources().getQuantityString(R.plurals.toast_collect_cancel_collect_success, checkedApps.size(), checkedApps.size()));
        // Lets the activity started through startForResult learn that favorites changed.
        setResult(Activity.RESULT_OK);
    }

    private void showCancelFailure(final List checkedApps) {
        // A failure for one app gets only a toast, while a failure for several opens a dialog that
        // offers a retry.
        if (checkedApps.size() <= 1) {
            ToastUtils.showToast(getBaseContext(), R.string.toast_collect_cancel_collect_failure);
            return;
        }

        MessageDialog.Builder builder = new MessageDialog.Builder(this);
        builder.setTitle2(R.string.text_collect_cancel);
        builder.message = getString(R.string.message_collect_dialog_cancel_failure);
        builder.setConfirmButton(R.string.button_collect_dialog_retry, new MessageDialog.OnButtonClickListener() {
            @Override
            public final boolean onButtonClick(MessageDialog dialog, View view) {
                StatFactory.createFilterEvent("favorite_batch_cancel_failure_dialog_retry_button").lookup("favorite_batch_cancel_failure_dialog_retry_button").send(AppCollectEditActivity.this);
                // Retries with the same list, so the retry acts on the originally confirmed apps
                // even if the selection has changed since.
                cancelCollect(checkedApps);
                return false;
            }
        });
        builder.setCancelButton(R.string.cancel, new MessageDialog.OnButtonClickListener() {
            @Override
            public final boolean onButtonClick(MessageDialog dialog, View view) {
                // Cancelling only sends a stat event; the apps stay in the list and keep their
                // checked state.
                StatFactory.createFilterEvent("favorite_batch_cancel_failure_dialog_cancel_button").lookup("favorite_batch_cancel_failure_dialog_cancel_button").send(AppCollectEditActivity.this);
                return false;
            }
        });
        builder.show();
    }
}
