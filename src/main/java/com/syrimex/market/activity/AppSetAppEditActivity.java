/*
 * Lets the user edit the apps of one app set. It loads the set's apps page by page into a list,
 * lets the user check apps for deletion or drag them into a new order, and sends those changes to
 * the server. The set id comes from the launching intent, and the list, delete and reorder
 * requests all use it. Checked apps collect in selectedPackageNames, which the delete button
 * submits. Drags swap entries in appSetApps and set orderChanged, which onBackPressed reads to
 * decide whether to save the order before closing, and a connectivity receiver keeps
 * networkAvailable current so dragging and saving stop while offline.
 */
package com.syrimex.market.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.support.v7.widget.DefaultItemAnimator;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;

import com.syrimex.market.BaseActivity2;
import com.syrimex.market.R;
import com.syrimex.market.adapter.itemfactory.AppSetEditItemFactory;
import com.syrimex.market.adapter.itemfactory.SimpleLoadMoreFactory;
import com.syrimex.market.dialog.MessageDialog;
import com.syrimex.market.dialog.ProgressDialog;
import com.syrimex.market.feature.account.AccountManager;
import com.syrimex.market.log.PageName;
import com.syrimex.market.log.StatFactory;
import com.syrimex.market.model.AppInfo;
import com.syrimex.market.net.SelroVanListRequest;
import com.syrimex.market.net.RequestError;
import com.syrimex.market.net.ResponseListener;
import com.syrimex.market.net.request.AppSetAppDeleteRequest;
import com.syrimex.market.net.request.AppSetAppEditPositionRequest;
import com.syrimex.market.net.request.AppSetAppListRequest;
import com.syrimex.market.net.response.AppListResponse;
import com.syrimex.market.net.response.BaseResponse;
import com.syrimex.market.util.NetworkUtils;
import com.syrimex.market.util.ToastUtils;
import com.syrimex.market.widget.HintView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import me.evdanor.adapter.OnRecyclerLoadMoreListener;
import me.evdanor.adapter.ItemRecyclerAdapter;

@PageName(value = "appSetAppEdit")
public class AppSetAppEditActivity extends BaseActivity2
        implements View.OnClickListener,
        AppSetEditItemFactory.AppSetEditListener,
        OnRecyclerLoadMoreListener {

    /**
     * Id of the app set being edited, read from the "appset" extra; -1 means the extra is absent
     * and the screen closes at once.
     */
    int appSetId;

    /**
     * Created on the first confirmed deletion and reused, with its new message, on later ones.
     */
    ProgressDialog progressDialog;

    /**
     * Holds the category value of each checked app, without duplicates; created on the first
     * check, and its size drives the delete button.
     */
    List<String> selectedPackageNames;

    /**
     * Apps from the first page; onMove swaps entries inside it, and its size bounds the positions
     * a drag may use.
     */
    private List<AppInfo> appSetApps;

    /**
     * Boxed flag that starts true before any broadcast arrives and is then set by
     * ConnectivityReceiver on each connectivity change.
     */
    private Boolean networkAvailable = true;

    private RecyclerView recyclerView;
    private ItemRecyclerAdapter adapter;
    private DragSortCallback dragSortCallback;
    private ItemTouchHelper itemTouchHelper;
    private BroadcastReceiver connectivityReceiver;
    /**
     * Set by any accepted drag step and never cleared; onBackPressed saves the order only when it
     * is true.
     */
    boolean orderChanged = false;
    /**
     * Start index for the next page: set from the first response's getNextStart() and advanced
     * from its own value by each load-more response.
     */
    private int totalCount;
    private TextView deleteButton;
    private HintView hintView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_appset_app_edit);

        Intent intent = getIntent();
        // getIntExtra defaults to -1, so a missing extra finishes the activity before any view is
        // looked up or any request is made.
        if (intent == null || (appSetId = intent.getIntExtra("appset", -1)) == -1) {
            finish();
            return;
        }

        setTitle(R.string.title_appSetEdit);

        disableSwipeBack();

        recyclerView = (RecyclerView) findViewById(R.id.recyclerview_appsetAppEdit_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        hintView = (HintView) findViewById(R.id.hintview_appsetAppEdit_hint);

        deleteButton = (TextView) findViewById(R.id.button_appsetAppEdit_delete);
        // Stays disabled until onCheckedChanged records at least one checked app.
        deleteButton.setEnabled(false);
        deleteButton.setOnClickListener(this);

        loadAppSetApps();
    }

    /**
     * Shows the loading hint and requests the first page, but only when getFeatureInfo() is
     * non-null. The adapter, drag helper and next start are set only when the response holds at
     * least one app; on an error the hint view offers a retry that calls this method again.
     */
    private void loadAppSetApps() {
        hintView.newLoadingBuilder().show();

        if (getFeatureInfo() != null) {
            AppSetAppListRequest request = new AppSetAppListRequest(this, appSetId, new ResponseListener<AppListResponse>() {
                @Override
                public void onSuccess(AppListResponse response) {
                    if (response != null && response.apps != null && response.apps.size() > 0) {
                        adapter = new ItemRecyclerAdapter(response.apps);
                        appSetApps = response.apps;

                        // Drag support is attached only once there are items to move.
                        setupDragSort();

                        totalCount = response.getNextStart();
                        adapter.addItemFactory(new AppSetEditItemFactory(AppSetAppEditActivity.this));
                        adapter.setLoadMoreFactory(new SimpleLoadMoreFactory(AppSetAppEditActivity.this));
                        // The load-more footer ends on the last page the server reports.
                        adapter.setLastPage(response.isLastPage());
                        recyclerView.setAdapter(adapter);
                        hintView.hide(false);
                    }
                }

                @Override
                public void onError(RequestError error) {
                    error.bindHintView(hintView, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            loadAppSetApps();
                        }
                    });
                }
            });
            request.commitFor(this);
        }
    }

    // Creates the drag-sort touch helper and attaches it to the list.
    private void setupDragSort() {
        dragSortCallback = new DragSortCallback();
        itemTouchHelper = new ItemTouchHelper(dragSortCallback);
        itemTouchHelper.attachToRecyclerView(recyclerView);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.button_appsetAppEdit_delete) {
            // The prompt appears only with at least one checked app; otherwise a toast says
            // nothing is selected.
            if (selectedPackageNames != null && selectedPackageNames.size() > 0) {
                MessageDialog.Builder builder = new MessageDialog.Builder(this);
                builder.setTitle2(R.string.title_appSetEdit_dialog_delete_app);
                builder.setMessage(R.string.message_appSetEdit_dialog_delete_app);
                builder.setConfirmButton(R.string.ok, new MessageDialog.OnButtonClickListener() {
                    @Override
                    public boolean onButtonClick(MessageDialog dialog, View v) {
                        // The selection is tested again when confirm is pressed; the confirm
                        // statistic is sent whether or not a request goes out.
                        if (selectedPackageNames != null && selectedPackageNames.size() > 0) {
                            String message = getString(R.string.message_appSetEdit_progress_deleting);
                            if (progressDialog == null) {
                                progressDialog = new ProgressDialog(AppSetAppEditActivity.this);
                                progressDialog.setTitle(null);
                                progressDialog.setIndeterminate(true);
                                progressDialog.setCancelable(true);
                                progressDialog.setOnCancelListener(null);
                                progressDialog.setCanceledOnTouchOutside(false);
                            }
                            progressDialog.setMessage(message);
                            progressDialog.show();

                            // The account ticket goes with the set id and the selected values in
                            // the delete request.
                            String ticket = AccountManager.getTicket(getBaseContext());
                            AppSetAppDeleteRequest request = new AppSetAppDeleteRequest(AppSetAppEditActivity.this, ticket, appSetId, selectedPackageNames, new ResponseListener<BaseResponse>() {
                                @Override
                                public void onSuccess(BaseResponse response) {
                                    if (progressDialog != null && progressDialog.isShowing()) {
                                        progressDialog.dismiss();
                                    }

                                    // Success closes the screen with RESULT_OK; a failure keeps it
                                    // open and shows the server's message if it has one, else a
                                    // generic failure toast.
                                    if (response != null && response.isSuccess()) {
                                        ToastUtils.show(AppSetAppEditActivity.this, R.string.toast_appSetEdit_delete_success);
                                        setResult(RESULT_OK);
                                        finish();
                                    } else if (response != null && !TextUtils.isEmpty(response.message)) {
                                        ToastUtils.show(AppSetAppEditActivity.this, response.message);
                                    } else {
                                        ToastUtils.show(AppSetAppEditActivity.this, R.string.toast_appSetEdit_delete_failure);
                                    }
                                }

                                @Override
                                public void onError(RequestError error) {
                                    if (progressDialog != null && progressDialog.isShowing()) {
                                        progressDialog.dismiss();
                                    }
                                    error.showMessage(AppSetAppEditActivity.this);
                                }
                            });
                            request.commitFor(AppSetAppEditActivity.this);
                        }
                        StatFactory.createEventBuilder("DeleteAppsetApps")
                                .addParam("buttonClick", "confirm")
                                .send(AppSetAppEditActivity.this);
                        return false;
                    }
                });
                builder.setCancelButton(R.string.cancel, new MessageDialog.OnButtonClickListener() {
                    @Override
                    public boolean onButtonClick(MessageDialog dialog, View v) {
                        StatFactory.createEventBuilder("DeleteAppsetApps")
                                .addParam("buttonClick", "cancel")
                                .send(AppSetAppEditActivity.this);
                        return false;
                    }
                });
                builder.show();

                // One event name covers the whole dialog: "show" here, then "confirm" or "cancel"
                // from the button handlers.
                StatFactory.createEventBuilder("DeleteAppsetApps")
                        .addParam("show", "true")
                        .send(this);

            } else {
                ToastUtils.show(this, R.string.toast_appSetEdit_app_empty);
            }
        }
    }

    @Override
    public void onCheckedChanged(AppInfo appInfo, boolean checked) {
        if (selectedPackageNames == null) {
            selectedPackageNames = new ArrayList<>();
        }
        if (checked && !selectedPackageNames.contains(appInfo.category)) {
            selectedPackageNames.add(appInfo.category);
        } else if (!checked && selectedPackageNames.contains(appInfo.category)) {
            selectedPackageNames.remove(appInfo.category);
        }

        if (selectedPackageNames.size() > 0) {
            deleteButton.setEnabled(true);
            deleteButton.setText(getString(R.string.button_appSetEdit_delete_with_count, selectedPackageNames.size()));
        } else {
            deleteButton.setEnabled(false);
            deleteButton.setText(R.string.button_appSetEdit_delete);
        }

        // The item's offShelf field mirrors its check state.
        appInfo.offShelf = checked;
    }

    @Override
    public void onStartDrag(RecyclerView.ViewHolder holder) {
        if (networkAvailable) {
            itemTouchHelper.startDrag(holder);
        }
    }

    @Override
    public void onLoadMore(final ItemRecyclerAdapter loadMoreAdapter) {
        if (getFeatureInfo() != null) {
            SelroVanListRequest request = new AppSetAppListRequest(this, appSetId, new ResponseListener<AppListResponse>() {
                @Override
                public void onSuccess(AppListResponse response) {
                    if (response != null && response.apps != null && response.apps.size() > 0) {
                        // The raw Collection cast lets the AppInfo list pass to the adapter's
                        // addAll.
                        loadMoreAdapter.addAll((Collection) response.apps);
                        totalCount = response.getNextStart(totalCount);
                    }
                    // A null response ends the list, as does the last page.
                    loadMoreAdapter.setLastPage(response == null || response.isLastPage());
                }

                @Override
                public void onError(RequestError error) {
                    // Tells the adapter the load failed, then shows the error to the user.
                    loadMoreAdapter.loadMoreFailed();
                    error.showMessage(getBaseContext());
                }
            });
            // The next page starts where the last page the server sent ended.
            request.startIndex = totalCount;
            request.commitFor(this);
        }
    }

    @Override
    public void scrollToTop() {

    }

    @Override
    public void onResume() {
        super.onResume();

        if (connectivityReceiver == null) {
            connectivityReceiver = new ConnectivityReceiver();
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(connectivityReceiver, intentFilter);

    }

    @Override
    public void onStop() {
        super.onStop();

        // Unregisters the receiver registered in onResume.
        unregisterReceiver(connectivityReceiver);
    }

    @Override
    public void onBackPressed() {
        if (!networkAvailable || !orderChanged) {
            finish();
            return;
        }

        ToastUtils.show(getBaseContext(), R.string.toast_appSetEdit_saving);

        // Sends the category value of each item in adapter.dataList, in its current display order.
        List<String> sortPackageNameList = new ArrayList<>();
        for (int i = 0; i < adapter.dataList.size(); i++) {
            sortPackageNameList.add(((AppInfo) adapter.dataList.get(i)).category);
        }

        AppSetAppEditPositionRequest request = new AppSetAppEditPositionRequest(AppSetAppEditActivity.this, getFeatureKey(), appSetId, sortPackageNameList, new ResponseListener<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse response) {
                // Both outcomes finish the screen; only success sets RESULT_OK, so the caller can
                // tell whether the new order was saved.
                if (response != null && response.isSuccess()) {
                    ToastUtils.show(getBaseContext(), R.string.toast_appSetEdit_save_success);
                    setResult(RESULT_OK);
                    finish();
                } else {
                    ToastUtils.showError(getBaseContext(), R.string.toast_appSetEdit_save_failure);
                    finish();
                }
            }

            @Override
            public void onError(RequestError error) {
                ToastUtils.show(getBaseContext(), error.message);
                finish();
            }
        });
        request.commitFor(this);
    }

    /**
     * Drag-to-reorder rules for the list; the last positions from onMove are kept so clearView can
     * use them.
     */
    final class DragSortCallback extends ItemTouchHelper.Callback {
        private int fromPosition;
        private int toPosition;

        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            // Allows vertical dragging only; the swipe flags are 0, so onSwiped has nothing to
            // handle.
            return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        }

        @Override
        public boolean isLongPressDragEnabled() {
            // Returning false means drags start only through onStartDrag.
            return false;
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
            fromPosition = source.getAdapterPosition();
            toPosition = target.getAdapterPosition();

            if (fromPosition == appSetApps.size() - 1 && toPosition == appSetApps.size()) {
                return false;
            } else if (fromPosition == appSetApps.size()) {
                return false;
            }

            // When offline the move is refused, so neither the list nor orderChanged changes.
            if (networkAvailable) {
                Collections.swap(appSetApps, fromPosition, toPosition);
                RecyclerView.Adapter baseAdapter = adapter;
                baseAdapter.notifyItemMoved(fromPosition, toPosition);

                orderChanged = true;
                return true;
            }

            return false;
        }

        @Override
        public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            if (fromPosition == appSetApps.size()) {
                return;
            }
            StatFactory.createEventWithString("appset_move", appSetApps.get(fromPosition).appId).send(AppSetAppEditActivity.this);
            super.clearView(recyclerView, viewHolder);
        }
    }

    /**
     * Updates networkAvailable on each connectivity broadcast, which gates dragging and saving.
     */
    final class ConnectivityReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            networkAvailable = NetworkUtils.isNetworkAvailable(context);
        }
    }
}
