/*
 * Shows a paged list of the apps in the group whose id is passed in the arguments. loadData asks
 * for the first 15 apps. On a non-empty result it builds the adapter with an item factory and a
 * load-more factory, records the next start offset and marks the end when there are no more pages.
 * isViewReady turns true once the adapter exists, and showData attaches it. onLoadMore fetches
 * later pages from totalCount and appends them, and an item click opens AppDetailActivity.
 */
package com.syrimex.market.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.syrimex.market.SelroVanFragment;
import com.syrimex.market.R;
import com.syrimex.market.activity.AppDetailActivity;
import com.syrimex.market.adapter.itemfactory.GroupDetailItemFactory;
import com.syrimex.market.adapter.itemfactory.LoadMoreItemFactory;
import com.syrimex.market.log.PageName;
import com.syrimex.market.log.StatFactory;
import com.syrimex.market.mainui.ScrollToTopHelper;
import com.syrimex.market.net.SelroVanListRequest;
import com.syrimex.market.net.RequestError;
import com.syrimex.market.net.ResponseListener;
import com.syrimex.market.net.request.GroupAppListRequest;
import com.syrimex.market.net.response.AppListResponse;
import com.syrimex.market.widget.HintView;

import java.util.Collection;

import me.evdanor.adapter.OnListLoadMoreListener;

/**
 * 应用组的应用列表页面
 */
@PageName(value = "GroupCheckAllAppList")
public class GroupAppListFragment extends SelroVanFragment implements
        GroupDetailItemFactory.GroupDetailItemClickListener,
        OnListLoadMoreListener {

    private int groupId;
    /**
     * Holds the start offset for the next page, taken from the response, not a total count.
     */
    private int totalCount;
    private ListView listView;
    private me.evdanor.adapter.ItemListAdapter adapter;
    private HintView hintView;

    public static GroupAppListFragment newInstance(int groupId) {
        Bundle bundle = new Bundle();
        bundle.putInt("group_id", groupId);
        GroupAppListFragment groupAppListFragment = new GroupAppListFragment();
        groupAppListFragment.setArguments(bundle);
        return groupAppListFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.groupId = getArguments().getInt("group_id");
        // A missing or non-positive group id finishes the host activity, but onCreate still
        // returns normally.
        if (this.groupId <= 0) {
            getHostActivity().finish();
        }
    }

    @Override
    public void onViewCreated(View containerView, Bundle savedInstanceState) {
        this.listView = (ListView) containerView.findViewById(android.R.id.list);
        this.hintView = (HintView) containerView.findViewById(R.id.group_list_gene_hintview);
        this.hintView.newLoadingBuilder().show();
    }

    @Override
    public void loadData() {
        // Turned on only while the first-page request is in flight; both callbacks turn it off
        // again.
        setResultHandlerEnabled(true);
        this.hintView.newLoadingBuilder().show();
        SelroVanListRequest request = new GroupAppListRequest(getHostActivity(), this.groupId, new ResponseListener<AppListResponse>() {
            @Override
            public void onSuccess(AppListResponse appList) {
                setResultHandlerEnabled(false);
                // A null response, null items or zero items all end in the empty hint.
                if (appList != null && appList.items != null && appList.items.size() > 0) {
                    adapter = new me.evdanor.adapter.ItemListAdapter(appList.items);
                    adapter.addFactory(new GroupDetailItemFactory(GroupAppListFragment.this));
                    adapter.setLoadMoreFactory(new LoadMoreItemFactory(GroupAppListFragment.this));
                    // The first page uses getNextStart() with no argument; later pages pass the
                    // current offset.
                    totalCount = appList.getNextStart();
                    // A first page with no more results disables load-more straight away.
                    adapter.setLoadMoreEnd(!appList.hasMore());
                    beginExternalProcess();
                    return;
                }
                GroupAppListFragment.this.hintView.newEmptyBuilder(
                        GroupAppListFragment.this.getString(R.string.hint_groupAppChooser_empty)).show();
            }

            @Override
            public void onError(RequestError error) {
                setResultHandlerEnabled(false);
                error.bindHintView(GroupAppListFragment.this.hintView, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        endExternalProcess();
                    }
                });
            }
        });
        // Page size 15 here matches the one in onLoadMore, so offsets advance by the same page
        // size.
        request.pageSize = 15;
        request.commitFor(this);
    }

    @Override
    public boolean isViewReady() {
        return this.adapter != null;
    }

    @Override
    public void showData() {
        this.listView.setAdapter(this.adapter);
        this.hintView.hide(false);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_group_list_app;
    }

    @Override
    public void scrollToTop() {
        ScrollToTopHelper.scrollListToTop(this.listView);
    }

    @Override
    public void onItemClick(int appId) {
        StatFactory.createEventWithInt("app", appId).send(getHostActivity());
        // Opens the detail page with an empty category.
        getHostActivity().startActivity(AppDetailActivity.createIntent(getHostActivity(), appId, ""));
    }

    @Override
    public void onLoadMore(me.evdanor.adapter.ItemListAdapter loadMoreAdapter) {
        SelroVanListRequest request = new GroupAppListRequest(getHostActivity(), this.groupId,
                new ResponseListener<AppListResponse>() {
                    @Override
                    public void onSuccess(AppListResponse appList) {
                        if (appList != null) {
                            // Moves the offset forward from the response, given the offset used
                            // for this request.
                            totalCount = appList.getNextStart(totalCount);
                            // The raw Collection cast matches the adapter's addAll parameter type.
                            adapter.addAll((Collection) appList.items);
                        }
                        // A null response ends the list, as does the last page.
                        adapter.setLoadMoreEnd(appList == null || !appList.hasMore());
                    }

                    @Override
                    public void onError(RequestError error) {
                        // Marks the load-more row as failed; totalCount is not changed, so the
                        // next load-more asks for the same page again.
                        adapter.loadMoreFailed();
                        error.showMessage(getHostActivity());
                    }
                });
        // Continues from the offset saved by the last successful page.
        request.startIndex = totalCount;
        request.pageSize = 15;
        request.commitFor(this);
    }
}
