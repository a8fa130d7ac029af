/*
 * Shows the user's want-to-play games as a paged list with pull-to-refresh and load-more, and an
 * edit mode for removing several entries at once. loadData builds the adapter and item factory,
 * and onRefresh and onLoadMore reuse them: totalCount carries the next page's start index from one
 * request to the next. In edit mode the item factory marks rows through AppInfo.adFlag,
 * getSelectedPackages gathers the marked rows, and cancelWantPlays sends them to the server and
 * drops them locally. The header count comes from BadgeCounter and is redrawn whenever a
 * WantPlayCountChangedEvent arrives.
 */
package com.syrimex.market.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.syrimex.market.BaseActivity2;
import com.syrimex.market.R;
import com.syrimex.market.adapter.itemfactory.LoadMoreItemFactory;
import com.syrimex.market.adapter.itemfactory.WantPlayEditItemFactory;
import com.syrimex.market.dialog.MessageDialog;
import com.syrimex.market.dialog.ProgressDialog;
import com.syrimex.market.eventbus.AutoRegister;
import com.syrimex.market.eventbus.WantPlayCountChangedEvent;
import com.syrimex.market.feature.badge.BadgeCounter;
import com.syrimex.market.log.PageName;
import com.syrimex.market.log.StatFactory;
import com.syrimex.market.mainui.ScrollToTopHelper;
import com.syrimex.market.model.AppInfo;
import com.syrimex.market.net.SelroVanListRequest;
import com.syrimex.market.net.RequestError;
import com.syrimex.market.net.ResponseListener;
import com.syrimex.market.net.request.ClickWantPlayAppRequest;
import com.syrimex.market.net.request.WantPlayListRequest;
import com.syrimex.market.net.response.AppListResponse;
import com.syrimex.market.net.response.BaseResponse;
import com.syrimex.market.util.DensityUtil;
import com.syrimex.market.util.ToastUtils;
import com.syrimex.market.widget.HintView;
import com.syrimex.market.widget.SkinButton;
import com.syrimex.market.widget.SkinTextView;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import me.evdanor.adapter.OnListLoadMoreListener;

import org.greenrobot.eventbus.Subscribe;

/**
 * 想玩游戏列表
 */
@AutoRegister
@PageName(value = "WantPlayListActivity")
public class WantPlayListActivity extends BaseActivity2 implements SwipeRefreshLayout.OnRefreshListener, WantPlayEditItemFactory.WantPlayEditListener, OnListLoadMoreListener {
    /**
     * Switches between the loading, empty and error states that cover the list.
     */
    HintView hintView;
    private ListView listView;
    private SwipeRefreshLayout refreshLayout;

    private SkinButton cancelEditButton;
    private SkinTextView editToggleView;
    private TextView appsCountView;

    /**
     * Null until the first successful load, so every path that touches it either checks for null
     * or runs only after edit mode, which cannot be entered without an adapter.
     */
    me.evdanor.adapter.ItemListAdapter adapter;
    /**
     * Holds the start index for the next page as returned by getNextStartIndex, not the number of
     * rows shown.
     */
    private int totalCount;

    /**
     * Row opened by onItemClick, kept so onActivityResult can remove it; -1 means no row has been
     * opened.
     */
    private int selectedPosition = -1;

    WantPlayEditItemFactory itemFactory;
    /**
     * Mirrored into itemFactory.editMode on every toggle so that rows render with or without their
     * selection controls.
     */
    boolean editMode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_want_play_list);

        getIntent();
        // If isSafeToShow reports false, setup stops right after the layout is set, so no views
        // are bound and nothing is loaded.
        if (!isSafeToShow()) {
            return;
        }

        setTitle(getString(R.string.title_wantPlay));

        listView = (ListView) findViewById(R.id.list_wantPlay_listActivity_content);
        hintView = (HintView) findViewById(R.id.hint_wantPlay_listActivity_hint);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_wantPlay_listActivity);

        cancelEditButton = (SkinButton) findViewById(R.id.button_edit_cancel_wantPlay);
        editToggleView = (SkinTextView) findViewById(R.id.text_app_wantPlay_listItem_edit);
        appsCountView = (TextView) findViewById(R.id.text_app_wantPlay_listItem_apps);
        appsCountView.setTextColor(getResources().getColor(R.color.text_title));

        //计算一下ProgressView的位置
        float endOffset = DensityUtil.dpToPx(getBaseContext(), 64);
        // Places the spinner's resting point 64dp below the list's top padding, so it is not
        // hidden under content drawn in that padding; for example, at density 2 with 16px of
        // padding it settles at 128 + 16 = 144px.
        refreshLayout.setProgressViewEndTarget(false, (int) (endOffset + (listView.getPaddingTop())));

        cancelEditButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StatFactory.createEvent("click_cancel_want_play_button").send(getBaseContext());
                // getSelectedPackages returns null rather than an empty list when nothing is
                // marked, so the confirm dialog appears only when at least one row is selected.
                final List<String> list = getSelectedPackages();
                if (list != null) {
                    MessageDialog.Builder builder = new MessageDialog.Builder(WantPlayListActivity.this);
                    builder.setTitle2(R.string.text_dialog_want_play_title);
                    builder.message = getString(R.string.text_edit_want_play_tips);
                    builder.setConfirmButton(R.string.ok, new MessageDialog.OnButtonClickListener() {
                        @Override
                        public boolean onButtonClick(MessageDialog dialog, View v) {
                            cancelWantPlays(list);
                            return false;
                        }
                    });
                    builder.setCancelButton(R.string.cancel);
                    builder.show();
                }
            }
        });

        editToggleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Edit mode cannot be switched on before loadData has built both the adapter and
                // the factory.
                if (adapter == null || itemFactory == null) {
                    return;
                }
                editMode = !editMode;
                itemFactory.editMode = editMode;
                if (editMode) {
                    StatFactory.createEvent("click_want_play_list_edit").send(getBaseContext());
                } else {
                    StatFactory.createEvent("click_want_play_list_edit_back").send(getBaseContext());
                }
                // Redraws every row so the new edit state reaches rows already on screen, then
                // refreshes the cancel button and the header label.
                adapter.notifyDataSetChanged();
                updateEditButton();
                updateHeader();
            }
        });

        refreshLayout.setOnRefreshListener(this);

        updateEditButton();
        updateHeader();
        loadData();
    }

    @Override
    public final void scrollToTop() {
        ScrollToTopHelper.scrollListToTop(listView);
    }

    private void loadData() {
        // Shows the full-screen loading state. Pull-to-refresh comes here when no adapter exists
        // yet.
        hintView.newLoadingBuilder().show();

        new WantPlayListRequest(getBaseContext(), getFeatureKey(), new ResponseListener<AppListResponse>() {
            @Override
            public void onSuccess(AppListResponse response) {
                refreshLayout.setRefreshing(false);
                if (response.list != null) {
                    // Each successful load builds a new adapter and factory, so any edit-mode flag
                    // on the old factory is not carried over.
                    adapter = new me.evdanor.adapter.ItemListAdapter(response.list);
                    itemFactory = new WantPlayEditItemFactory(WantPlayListActivity.this);
                    adapter.addFactory(itemFactory);
                    // The load-more footer is attached only when more pages exist; otherwise
                    // onLoadMore never fires.
                    if (!response.isLastPage()) {
                        totalCount = response.getNextStartIndex();
                        adapter.setLoadMoreFactory(new LoadMoreItemFactory(WantPlayListActivity.this));
                    }
                    listView.setAdapter(adapter);
                    hintView.hide(false);
                } else {
                    // A null list counts as empty. A non-null but empty list still goes through
                    // the adapter branch.
                    hintView.newEmptyBuilder(getBaseContext().getString(R.string.text_empty_want_play)).show();
                }
            }

            @Override
            public void onError(RequestError error) {
                refreshLayout.setRefreshing(false);
                error.bindHintView(hintView, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Retry from the error view reruns the whole first-page load.
                        loadData();
                    }
                });
            }
        }).commitFor(this);
    }

    @Override
    public final void onLoadMore(final me.evdanor.adapter.ItemListAdapter listAdapter) {
        // The request asks for the page starting at totalCount. For example, if the first page
        // reported a next start index of 20, this request asks from 20, and a successful reply
        // moves totalCount on to whatever index it reports next.
        SelroVanListRequest request = new WantPlayListRequest(getBaseContext(), getFeatureKey(),
                new ResponseListener<AppListResponse>() {
                    @Override
                    public void onSuccess(AppListResponse response) {
                        if (response != null && response.list != null) {
                            // An empty page adds nothing and leaves totalCount unchanged. The
                            // footer state is still settled from hasMore below.
                            if (response.list.size() != 0) {
                                adapter.addAll((Collection) response.list);
                                totalCount = response.getNextStartIndex();
                                hintView.hide(false);
                            }
                        }
                        // A null response is treated as the end of the list so the footer stops
                        // asking for more.
                        adapter.setLoadMoreEnd(response == null || !response.hasMore());
                    }

                    @Override
                    public void onError(RequestError error) {
                        adapter.loadMoreFailed();
                    }
                });
        request.startIndex = totalCount;
        request.commitFor(this);
    }

    @Override
    public final void onRefresh() {
        // Without an adapter there is nothing to replace, so a refresh falls back to the full
        // first-page load.
        if (adapter == null) {
            loadData();
            return;
        }
        new WantPlayListRequest(getBaseContext(), getFeatureKey(),
                new ResponseListener<AppListResponse>() {
                    @Override
                    public void onSuccess(AppListResponse response) {
                        refreshLayout.setRefreshing(false);
                        if (response != null && response.list != null && response.list.size() > 0) {
                            // Replaces the rows in place and resets paging from the fresh first
                            // page. An empty reply shows the empty hint but leaves the existing
                            // rows in the adapter.
                            adapter.setDataList(response.list);
                            totalCount = response.getNextStartIndex();
                            adapter.setLastPage(response.isLastPage());
                        } else {
                            hintView.newEmptyBuilder(getBaseContext().getString(R.string.text_empty_want_play)).show();
                        }
                    }

                    @Override
                    public void onError(RequestError error) {
                        refreshLayout.setRefreshing(false);
                        // A failed refresh keeps the current list and only reports the error.
                        error.showMessage(getBaseContext());
                    }
                })
                .commitFor(this);
    }

    /**
     * Called after every check change and toggle. With 3 rows marked, the label becomes the cancel
     * text followed by "(3)" and the button is enabled; with none marked, it shows the plain text
     * and is disabled. Locale.US keeps the digits ASCII.
     */
    final void updateEditButton() {
        if (editMode) {
            final List<String> selectedPackages = getSelectedPackages();
            int checkedCount = selectedPackages != null ? selectedPackages.size() : 0;
            if (checkedCount > 0) {
                cancelEditButton.setText(String.format(Locale.US, "%s(%d)", getString(R.string.button_edit_wantPlay_cancel), checkedCount));
                cancelEditButton.setEnabled(true);
            } else {
                cancelEditButton.setText(R.string.button_edit_wantPlay_cancel);
                cancelEditButton.setEnabled(false);
            }
            cancelEditButton.setVisibility(View.VISIBLE);
        } else {
            cancelEditButton.setText(null);
            cancelEditButton.setVisibility(View.GONE);
        }
    }

    /**
     * The count comes from BadgeCounter, not from the adapter, so it can differ from the rows
     * currently loaded until the badge counts are refreshed.
     */
    final void updateHeader() {
        appsCountView.setText(getString(R.string.text_edit_want_play_apps, BadgeCounter.getWantToPlayCount()));
        editToggleView.setText(editMode ? R.string.text_want_play_back_list : R.string.text_want_play_edit);
    }

    /**
     * Collects the category value of every AppInfo row whose adFlag is set, in list order, and
     * skips rows of other types. Returns null when none are marked. It reads adapter.dataList
     * directly, so it must not run before the adapter exists.
     */
    final List<String> getSelectedPackages() {
        List<String> list = null;
        for (Object object : adapter.dataList) {
            if (object instanceof AppInfo) {
                AppInfo appInfo = ((AppInfo) object);
                if (appInfo.adFlag) {
                    if (list == null) {
                        list = new LinkedList<String>();
                    }
                    list.add(appInfo.category);
                }
            }
        }
        return list;
    }

    @Override
    public final void onItemClick(int position, AppInfo appInfo) {
        selectedPosition = position;
        StatFactory.createEvent("app").appId(appInfo.appId).send(getBaseContext());
        // Opens the detail page with request code 4423, which onActivityResult matches to decide
        // whether the opened row should be removed.
        startActivityForResult(AppDetailActivity.createIntent(this, appInfo.appId, appInfo.category), 4423);
    }

    @Override
    public final void onCheckChanged() {
        updateEditButton();
    }

    @Subscribe
    public void onEvent(WantPlayCountChangedEvent e) {
        updateHeader();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 4423 && resultCode == Activity.RESULT_OK) {
            // The extra defaults to true, so the row is removed only when the detail page
            // explicitly reports false. The size check guards against the list having shrunk since
            // the row was opened.
            if (!data.getBooleanExtra("RETURN_BOOLEAN_WANT_PLAY_STATUS", true) && selectedPosition != -1) {
                if (adapter != null && adapter.dataList.size() > selectedPosition) {
                    adapter.dataList.remove(selectedPosition);
                    adapter.notifyDataSetChanged();
                }
            }
            // Shows the empty state whenever the list is empty after a detail result, whether or
            // not a row was removed.
            if (adapter != null && adapter.dataList.size() == 0) {
                hintView.newEmptyBuilder(getBaseContext().getString(R.string.text_empty_want_play)).show();
            }
        }
    }

    /**
     * Shows an indeterminate progress dialog that the user can dismiss, then asks the server to
     * drop every entry in the list. The same list is reused if the user retries.
     */
    void cancelWantPlays(final List<String> list) {
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(null);
        progressDialog.setMessage(R.string.text_cancel_want_play_progress);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(true);
        progressDialog.setOnCancelListener(null);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();

        new ClickWantPlayAppRequest(getBaseContext(), getFeatureKey(), list, new ResponseListener<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse response) {
                progressDialog.dismiss();
                if (response.isSuccess()) {
                    // Removes through the iterator so rows can be dropped during the walk, and
                    // logs one delete event per removed app. It removes the rows marked with
                    // adFlag at this moment, not the rows in the list that was sent.
                    for (final Iterator iterator = adapter.dataList.iterator(); iterator.hasNext(); ) {
                        final Object object = iterator.next();
                        if (object instanceof AppInfo) {
                            final AppInfo appInfo = (AppInfo) object;
                            if (appInfo.adFlag) {
                                StatFactory.createEvent("delete_want_play_app").appId(appInfo.appId).send(getBaseContext());
                                iterator.remove();
                            }
                        }
                        if (adapter.dataList.size() == 0) {
                            hintView.newEmptyBuilder(getBaseContext().getString(R.string.text_empty_want_play)).show();
                        }
                    }
                    // With the marked rows gone, the count drops to zero and the cancel button
                    // falls back to its disabled state.
                    updateEditButton();
                    adapter.notifyDataSetChanged();
                    // Asks BadgeCounter to reload its counts so the header and badges pick up the
                    // new total.
                    BadgeCounter.refreshCounts(getBaseContext(), 44012);
                } else {
                    showCancelFailed(list);
                }
            }

            @Override
            public void onError(RequestError error) {
                progressDialog.dismiss();
                showCancelFailed(list);
            }

            private void showCancelFailed(final List<String> list) {
                // A single failed entry gets a short toast. Two or more get a dialog whose confirm
                // button resends the whole list.
                if (list.size() <= 1) {
                    ToastUtils.show(getBaseContext(), R.string.text_cancel_want_play_failed);
                    return;
                }
                MessageDialog.Builder builder = new MessageDialog.Builder(WantPlayListActivity.this);
                builder.setTitle2(R.string.button_edit_wantPlay_cancel);
                builder.message = getString(R.string.text_cancel_want_play_failed);
                builder.setConfirmButton(R.string.button_collect_dialog_retry, new MessageDialog.OnButtonClickListener() {
                    @Override
                    public boolean onButtonClick(MessageDialog dialog, View v) {
                        cancelWantPlays(list);
                        return false;
                    }
                });
                builder.setCancelButton(R.string.cancel, new MessageDialog.OnButtonClickListener() {
                    @Override
                    public boolean onButtonClick(MessageDialog dialog, View v) {
                        return false;
                    }
                });
                builder.show();
            }
        }).commitFor(this);
    }
}
