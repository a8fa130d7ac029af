/*
 * Shows the user's collected apps in a ListView and lets the user collect installed apps in bulk
 * or remove one by long press. initListeners() loads the first page and rebuilds the adapter: an
 * empty-state header when nothing comes back, or app rows with a load-more footer otherwise.
 * onLoadMore() then appends pages, using totalCount as the next start index. One-key collect scans
 * installed non-system packages on a background thread and asks the user to confirm. The confirm
 * listener sends the batch request, and on success initListeners() runs again. totalCount and
 * adapter are shared by the paging and removal paths.
 */
package com.syrimex.market.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.syrimex.market.R;
import com.syrimex.market.TemplateActivity;
import com.syrimex.market.adapter.itemfactory.AppFavoriteItemFactory;
import com.syrimex.market.adapter.itemfactory.AppSetCollectHeaderFactory;
import com.syrimex.market.adapter.itemfactory.EmptyCollectItemFactory;
import com.syrimex.market.adapter.itemfactory.LoadMoreItemFactory;
import com.syrimex.market.dialog.MessageDialog;
import com.syrimex.market.dialog.ProgressDialog;
import com.syrimex.market.log.PageName;
import com.syrimex.market.log.StatFactory;
import com.syrimex.market.mainui.ScrollToTopHelper;
import com.syrimex.market.model.AppInfo;
import com.syrimex.market.net.SelroVanListRequest;
import com.syrimex.market.net.NullSafeJsonObject;
import com.syrimex.market.net.RequestError;
import com.syrimex.market.net.ResponseListener;
import com.syrimex.market.net.request.CancelCollectAppRequest;
import com.syrimex.market.net.request.CollectAppListRequest;
import com.syrimex.market.net.response.AppListResponse;
import com.syrimex.market.net.response.BaseResponse;
import com.syrimex.market.skin.SkinConfig;
import com.syrimex.market.skin.SkinType;
import com.syrimex.market.util.ScrollProgressListener;
import com.syrimex.market.util.ToastUtils;
import com.syrimex.market.widget.HintView;
import com.syrimex.market.widget.simpletoolbar.DownloadMenu;
import com.syrimex.market.widget.simpletoolbar.SimpleToolbar;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import me.evdanor.adapter.ListLoadMoreHandle;
import me.evdanor.adapter.OnListLoadMoreListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the user's collected apps under a header row that offers manage and one-key actions; the
 * onLoadMore(...) override below fetches further pages.
 */
@PageName(value = "collect_detail")
@SkinConfig(type = SkinType.TRANSPARENT)
public class MyCollectListActivity extends TemplateActivity implements EmptyCollectItemFactory.EmptyCollectListener, AppSetCollectHeaderFactory.AppSetCollectHeaderListener, OnListLoadMoreListener {
    private ListView collectList;
    /**
     * Package-visible because OneKeyConfirmListener and RetryConfirmListener hide it before
     * sending their batch request.
     */
    HintView hintView;
    /**
     * Replaced on every initListeners() success; onLoadMore and the long-press removal both read
     * this field.
     */
    me.evdanor.adapter.ItemListAdapter adapter;
    /**
     * Where the last page ended: the startIndex of the next page request, refreshed after every
     * page.
     */
    private int totalCount;
    /**
     * Set only in the non-empty branch of initListeners(), where the load-more footer is added.
     */
    private ListLoadMoreHandle footerHandler;

    @Override
    public boolean isValidIntent(Intent intent, Bundle bundle) {
        // When isSafeToShow() is false, the login screen is started and false is returned instead
        // of accepting this intent.
        if (!isSafeToShow()) {
            startActivity(LoginActivity.createIntent(this));
            return false;
        } else
            return true;
    }

    @Override
    public void initViews() {
        collectList = (ListView) findViewById(R.id.list_appSetCollectDetail_content);
        hintView = (HintView) findViewById(R.id.hint_appSetCollectDetail_hint);
        // Feeds each scroll progress value to the toolbar helper, so the toolbar tracks how far
        // the list has scrolled.
        ScrollProgressListener scrollListener = new ScrollProgressListener() {
            @Override
            public void onProgressChanged(float progress) {
                toolbarHelper.updateProgress(progress, false, true);
            }

            @Override
            protected int getViewHeight(View view) {
                // The bar is whole before the author's row (name and count) passes under it.
                View author = view.findViewById(R.id.iv_appset_collect_detail_head_authorIcon);
                // Falls back to the whole view's height when the given view has no author icon.
                return author != null ? author.getTop() : view.getHeight();
            }
        };
        // The toolbar height is passed as heightOffset, so the progress sent to toolbarHelper takes the
        // toolbar's own height into account.
        scrollListener.heightOffset = getToolbar().getLayoutParams().height;
        collectList.setOnScrollListener(scrollListener);
    }

    @Override
    public void initData() {
        setTitle(R.string.title_appSetCollect);
    }

    @Override
    public void initListeners() {
        // Shows the loading state first; both success branches hide it again, and an error binds a
        // retry to it that calls this method anew.
        hintView.newLoadingBuilder().show();
        new CollectAppListRequest(this, new ResponseListener() {
            @Override
            public void onSuccess(Object response) {
                AppListResponse successResponse = (AppListResponse) response;
                // A missing or empty item list builds a separate adapter: the header in empty mode
                // with a count of 0, then the empty-state row, and no load-more footer.
                if (successResponse.items == null || successResponse.items.size() <= 0) {
                    adapter = new me.evdanor.adapter.ItemListAdapter(new ArrayList<Object>());
                    adapter.addHeaderItem(new AppSetCollectHeaderFactory(getFeatureInfo(), true, MyCollectListActivity.this), Integer.valueOf(0));
                    adapter.addHeaderItem(new EmptyCollectItemFactory(MyCollectListActivity.this), null);
                    // The row factory is registered with a null callback; this branch has no app
                    // rows.
                    adapter.addFactory(new AppFavoriteItemFactory(null));
                    // Paging is reset to 0 for this empty adapter.
                    totalCount = 0;
                    collectList.setAdapter(adapter);
                    hintView.hide(false);
                } else {
                    adapter = new me.evdanor.adapter.ItemListAdapter(successResponse.items);
                    adapter.addHeaderItem(new AppSetCollectHeaderFactory(getFeatureInfo(), false, MyCollectListActivity.this), Integer.valueOf(successResponse.getCount()));
                    // Rows get CollectItemCallback, which opens details on click and offers
                    // removal on long press.
                    adapter.addFactory(new AppFavoriteItemFactory(new CollectItemCallback()));
                    footerHandler = adapter.setLoadMoreFactory(new LoadMoreItemFactory(MyCollectListActivity.this));
                    // When the server marks this first page as the last, the footer is ended at
                    // once.
                    footerHandler.setEnd(successResponse.isEnd());
                    // The header shows the server's count; paging goes on where this page ended.
                    totalCount = successResponse.getNextStart();
                    collectList.setAdapter(adapter);
                    hintView.hide(false);
                }
            }

            @Override
            public void onError(RequestError error) {
                error.bindHintView(hintView, new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        // A retry reruns the whole first-page load, including the loading hint.
                        initListeners();
                    }
                });
            }
        }).commitFor(this);
    }

    @Override
    public void scrollToTop() {
        ScrollToTopHelper.scrollListToTop(collectList);
    }

    /**
     * Next-page request starting at totalCount; items go to the field adapter. A null response
     * adds nothing and passes true to footerHandler.setEnd.
     */
    @Override
    public void onLoadMore(final me.evdanor.adapter.ItemListAdapter historyAdapter) {
        SelroVanListRequest request = new CollectAppListRequest(getBaseContext(), new ResponseListener() {
            @Override
            public void onSuccess(Object response) {
                AppListResponse appListResponse = (AppListResponse) response;
                if (appListResponse != null) {
                    adapter.addAll((Collection) appListResponse.items);
                    totalCount = appListResponse.getNextStart(totalCount);
                }
                footerHandler.setEnd(appListResponse == null || appListResponse.isEnd());
            }

            @Override
            public void onError(RequestError error) {
                // On error the footer shows its failed state and the error's message is shown.
                footerHandler.setLoadFailed();
                error.showMessage(getBaseContext());
            }
        });
        // startIndex is set after construction and before commitFor. For example, after a first
        // page whose next start is 20, this request asks for items from index 20.
        request.startIndex = totalCount;
        request.commitFor(this);
    }

    /**
     * AsyncTask runs doInBackground on a worker thread and onPostExecute on the UI thread, so the
     * package scan stays off the UI thread and the dialog is built on it.
     */
    private void startOneKeyCollect() {
        new AsyncTask<Void, Void, List<AppInfo>>() {
            @Override
            protected List<AppInfo> doInBackground(Void... voids) {
                List<PackageInfo> packageInfoList = getPackageManager().getInstalledPackages(0);
                List<AppInfo> list = new LinkedList<>();
                for (PackageInfo packageInfo : packageInfoList) {
                    // Only packages without FLAG_SYSTEM are kept, so apps installed as part of the
                    // system image are skipped.
                    if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                        AppInfo appInfo = new AppInfo();
                        // The package name and version code go into category and categoryId of
                        // each AppInfo, and these objects are later handed to CollectAppRequest.
                        appInfo.category = packageInfo.packageName;
                        appInfo.categoryId = packageInfo.versionCode;
                        JSONObject updateMsg = new NullSafeJsonObject();
                        try {
                            updateMsg.put("name", packageInfo.applicationInfo.loadLabel(getPackageManager()));
                            updateMsg.put("versionCode", packageInfo.versionCode);
                            updateMsg.put("versionName", packageInfo.versionName);
                            // size is the byte length of the APK file at publicSourceDir;
                            // File.length() returns 0 when the file does not exist or cannot be
                            // read.
                            updateMsg.put("size", new File(packageInfo.applicationInfo.publicSourceDir).length());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // The name, version and size reach the request as one JSON string in
                        // updateMsgText.
                        appInfo.updateMsgText = updateMsg.toString();
                        list.add(appInfo);
                    }
                }
                return list;
            }

            @Override
            protected void onPostExecute(List<AppInfo> appInfos) {
                // doInBackground always returns a list, so this check turns on whether any
                // non-system app was found; when none was, a toast is shown instead of a dialog.
                if (appInfos != null && appInfos.size() > 0) {
                    MessageDialog.Builder builder = new MessageDialog.Builder(MyCollectListActivity.this);
                    builder.setTitle2(R.string.title_collect_dialog_all);
                    // The app count picks the plural form and is also the format argument of the
                    // message.
                    builder.message = getResources().getQuantityString(R.plurals.message_appSetCollect_dialog_collect_all, appInfos.size(), appInfos.size());
                    // Confirm hands these same AppInfo objects to OneKeyConfirmListener, which
                    // sends them in one batch request.
                    builder.setConfirmButton(R.string.title_collect_dialog_all, new OneKeyConfirmListener(MyCollectListActivity.this, appInfos));
                    builder.setCancelButton(R.string.cancel, new OneKeyCancelListener(MyCollectListActivity.this));
                    builder.show();
                    StatFactory.createEventBuilder("favorite_one_key_favorite_dialog_diaplsy").send(getBaseContext());
                } else
                    ToastUtils.show(getBaseContext(), R.string.toast_appSetCollect_empty);
            }
        }.execute();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK with request code 2 triggers a reload; the OK result is then passed on to
        // this activity's own caller.
        if (resultCode == RESULT_OK && requestCode == 2) {
            initListeners();
            setResult(Activity.RESULT_OK);
        }
    }

    @Override
    public void onToolbarAttached(SimpleToolbar toolbar) {
        super.onToolbarAttached(toolbar);
        toolbar.addMenuItem(new DownloadMenu(this));
    }

    @Override
    public void onManageClick() {
        StatFactory.createEvent("collect_manage").submit(this);
        AppCollectEditActivity.startForResult(this);
    }

    @Override
    public void onOneKeyClick() {
        StatFactory.createEvent("onekey_installed").submit(this);
        startOneKeyCollect();
    }

    @Override
    public void onAddLocalAppClick() {
        // Runs the same scan as the one-key button, without logging the click event.
        startOneKeyCollect();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_appset_collect_detail;
    }

    /**
     * Handles clicks and long presses on collected app rows. A long press sends a cancel-collect
     * request, and on success removes the row locally instead of reloading the page.
     */
    final class CollectItemCallback implements AppFavoriteItemFactory.OnAppFavoriteListener {
        @Override
        public void onItemClick(AppInfo appInfo) {
            // sortOrder -1 and 1 each show their own toast instead of opening details; any other
            // value opens the app's detail page and logs the app id.
            if (appInfo.sortOrder == -1) {
                ToastUtils.show(getBaseContext(), R.string.toast_appSetCollect_app_not_included);
            } else if (appInfo.sortOrder == 1) {
                ToastUtils.show(getBaseContext(), R.string.toast_appSetCollect_app_off);
            } else {
                startActivity(AppDetailActivity.createIntent(MyCollectListActivity.this, appInfo.appId, appInfo.category));
                StatFactory.createEventWithInt("app", appInfo.appId).submit(getBaseContext());
            }
        }

        @Override
        public void onItemLongClick(final AppInfo item) {
            MessageDialog.Builder builder = new MessageDialog.Builder(MyCollectListActivity.this);
            builder.title = getString(R.string.app_collect_favorite_title);
            builder.message = getString(R.string.app_collect_favorite_des);
            builder.setConfirmButton(getString(R.string.appset_collect_delete_des_sure), new MessageDialog.OnButtonClickListener() {
                @Override
                public boolean onButtonClick(MessageDialog dialog, View v) {
                    // The progress dialog can be cancelled with back but not by touching outside;
                    // cancelling only closes it, and the request already sent is not stopped here.
                    final ProgressDialog progressDialog = new ProgressDialog(getActivity());
                    progressDialog.setTitle(null);
                    progressDialog.setMessage(R.string.message_collect_progress_cancel);
                    progressDialog.setIndeterminate(true);
                    progressDialog.setCancelable(true);
                    progressDialog.setOnCancelListener(null);
                    progressDialog.setCanceledOnTouchOutside(false);
                    progressDialog.show();
                    // The request carries the feature key and the AppInfo whose collection is
                    // being cancelled.
                    CancelCollectAppRequest cancelCollectRequest = new CancelCollectAppRequest(getActivity().getBaseContext(), getActivity().getFeatureKey(), item, new ResponseListener() {
                        @Override
                        public void onSuccess(Object response) {
                            if (((BaseResponse) response).isSuccess()) {
                                progressDialog.dismiss();
                                // The loop below removes the cancelled item from adapter.dataList, and
                                // only that one.
                                //刷新列表
                                Iterator it = getActivity().adapter.dataList.iterator();
                                boolean isDelete = false;// 只删除一条
                                // Matching is by reference (==), so only the exact object behind
                                // the long-pressed row is removed.
                                while (it.hasNext() && !isDelete) {
                                    Object object = it.next();
                                    if (object == item) {
                                        it.remove();
                                        isDelete = true;
                                        // The next page then starts one index earlier; for
                                        // example, 20 becomes 19, matching the one row now gone.
                                        getActivity().totalCount--;
                                    }
                                }
                                // notifyDataSetChanged redraws the list, because dataList was
                                // changed directly rather than through the adapter.
                                getActivity().adapter.notifyDataSetChanged();
                                Toast.makeText(getActivity().getBaseContext(), "取消收藏", Toast.LENGTH_SHORT).show();
                            } else {
                                // A response that is not a success only closes the dialog, and the
                                // row stays.
                                progressDialog.dismiss();
                            }
                        }

                        @Override
                        public void onError(RequestError error) {
                            // An error also only closes the dialog; no message is shown and the
                            // row stays.
                            progressDialog.dismiss();
                        }
                    });
                    cancelCollectRequest.commitFor(getActivity());
                    return false;
                }
            }).cancelText = getString(R.string.button_dialog_canecl);
            builder.show();
        }

        /**
         * Lets the nested anonymous listeners reach the outer activity with a short call.
         */
        final MyCollectListActivity getActivity() {
            return MyCollectListActivity.this;
        }
    }
}
