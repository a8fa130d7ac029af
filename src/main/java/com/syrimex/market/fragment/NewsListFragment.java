/*
 * Shows a paged news list in a swipe-to-refresh list, with a hint view covering it while loading,
 * empty or failed. The first load runs through loadData, which builds the adapter and then calls
 * beginExternalProcess; showData later attaches that adapter and hides the hint. onRefresh reloads
 * from index zero and either creates the adapter or replaces its data, while onLoadMore appends
 * the next page. All three paths share adapter and nextPage, the start index the server reported
 * for the page after the last one loaded.
 */
package com.syrimex.market.fragment;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;

import com.syrimex.market.SelroVanFragment;
import com.syrimex.market.R;
import com.syrimex.market.adapter.itemfactory.LoadMoreItemFactory;
import com.syrimex.market.adapter.itemfactory.NewsItemFactory;
import com.syrimex.market.adapter.itemfactory.NewsTopItemFactory;
import com.syrimex.market.log.PageName;
import com.syrimex.market.mainui.ScrollToTopHelper;
import com.syrimex.market.net.SelroVanListRequest;
import com.syrimex.market.net.SelroVanRequestGroup;
import com.syrimex.market.net.RequestError;
import com.syrimex.market.net.ResponseListener;
import com.syrimex.market.net.request.NewsListRequest;
import com.syrimex.market.net.response.AppListResponse;
import com.syrimex.market.util.DensityUtil;
import com.syrimex.market.widget.HintView;

import java.util.Collection;

import me.evdanor.adapter.OnListLoadMoreListener;

@PageName(value = "NavigationNews")
public class NewsListFragment extends SelroVanFragment implements SwipeRefreshLayout.OnRefreshListener, OnListLoadMoreListener {
    private SwipeRefreshLayout refreshLayout;
    private ListView listView;
    private HintView hintView;
    private me.evdanor.adapter.ItemListAdapter adapter;
    /**
     * Start index for the next load-more request; it is set only from a response's getNextIndex,
     * so it advances only after a successful fetch.
     */
    private int nextPage = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLazyLoadEnabled(true);
    }

    @Override
    public final void onViewStateRestored(View view, Bundle savedInstanceState) {
        // The other methods rely on these three fields, so they must be looked up before any load
        // result arrives.
        refreshLayout = (SwipeRefreshLayout) findChildView(R.id.refresh_listFragment_refresh);
        listView = (ListView) findChildView(R.id.list_listFragment_content);
        hintView = (HintView) findChildView(R.id.hint_listFragment_hint);

        refreshLayout.setOnRefreshListener(this);
        // Gap between rows is 16dp, converted to pixels for the current screen density.
        listView.setDividerHeight(DensityUtil.dpToPx(getActivity(), 16));
        // The loading hint covers the list until showData hides it or an empty or error hint
        // replaces it.
        hintView.newLoadingBuilder().show();
    }

    @Override
    public final boolean isViewReady() {
        // Reports readiness only once an adapter exists, which loadData's success path or
        // onRefresh creates.
        return adapter != null;
    }

    @Override
    public final void showData() {
        listView.setAdapter(adapter);
        hintView.hide(false);
    }

    @Override
    public final int getLayoutResId() {
        return R.layout.fragment_list;
    }

    @Override
    public final void loadData() {
        // Result handling is switched on for the duration of the request and switched off again in
        // both callbacks.
        setResultHandlerEnabled(true);

        hintView.newLoadingBuilder().show();

        SelroVanRequestGroup requestGroup = new SelroVanRequestGroup(getActivity(), new ResponseListener<Object[]>() {
            @Override
            public final void onSuccess(Object[] responses) {
                setResultHandlerEnabled(false);

                // Index 0 holds the result of the single NewsListRequest added to the group below.
                AppListResponse appListResponse = (AppListResponse) responses[0];
                // Only a non-empty list builds the adapter; a null response, a null list or zero
                // items falls through to the empty hint.
                if (appListResponse != null && appListResponse.list != null && appListResponse.list.size() > 0) {
                    adapter = new me.evdanor.adapter.ItemListAdapter(appListResponse.list);
                    // Two row factories plus a load-more row whose listener is this fragment, so
                    // reaching it calls onLoadMore.
                    adapter.addFactory(new NewsTopItemFactory());
                    adapter.addFactory(new NewsItemFactory((byte) 0));
                    adapter.setLoadMoreFactory(new LoadMoreItemFactory(NewsListFragment.this));

                    // Paging state comes from the first page; for example, if getNextIndex returns
                    // 20, the next onLoadMore asks for startIndex 20.
                    nextPage = appListResponse.getNextIndex();
                    adapter.setLastPage(appListResponse.isLastPage());

                    // Called after adapter is assigned, so isViewReady already returns true at
                    // this point.
                    beginExternalProcess();
                    return;
                }

                hintView.newEmptyBuilderFromRes(R.string.hint_newsList_empty).show();
            }

            @Override
            public final void onError(RequestError error) {
                setResultHandlerEnabled(false);

                // The error is rendered into the hint view, and tapping it calls
                // endExternalProcess.
                error.bindHintView(hintView, new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        endExternalProcess();
                    }
                });
            }
        });
        // The request gets no listener of its own; its result reaches the group's listener as
        // responses[0].
        requestGroup.addRequest2(new NewsListRequest(getActivity(), getFeatureToken(), null));
        requestGroup.commitFor(this);
    }

    @Override
    public final void onRefresh() {
        SelroVanRequestGroup requestGroup = new SelroVanRequestGroup(getActivity(), new ResponseListener<Object[]>() {
            @Override
            public final void onSuccess(Object[] responses) {
                // The spinner is stopped on every outcome, success or error.
                refreshLayout.setRefreshing(false);

                AppListResponse appListResponse = (AppListResponse) responses[0];
                if (appListResponse != null && appListResponse.list != null && appListResponse.list.size() > 0) {
                    hintView.hide(false);
                    // A refresh can arrive before loadData produced an adapter, for example after
                    // an empty first load; the adapter is then created and attached here instead
                    // of through showData.
                    if (adapter == null) {
                        adapter = new me.evdanor.adapter.ItemListAdapter(appListResponse.list);
                        adapter.addFactory(new NewsTopItemFactory());
                        adapter.addFactory(new NewsItemFactory((byte) 0));
                        adapter.setLoadMoreFactory(new LoadMoreItemFactory(NewsListFragment.this));
                        listView.setAdapter(adapter);
                    } else {
                        // Otherwise the existing adapter's rows are replaced by the fresh first
                        // page.
                        adapter.setDataList(appListResponse.list);
                    }

                    // Paging restarts from what the first page reports, dropping any index reached
                    // by earlier load-more calls.
                    nextPage = appListResponse.getNextIndex();
                    adapter.setLastPage(appListResponse.isLastPage());
                    return;
                }

                // An empty result shows the empty hint; the current adapter is left as it was.
                hintView.newEmptyBuilderFromRes(R.string.hint_newsList_empty).show();
            }

            @Override
            public final void onError(RequestError error) {
                refreshLayout.setRefreshing(false);
                // A refresh error only shows a message and keeps whatever list is on screen.
                error.showMessage(getActivity());
            }
        });

        NewsListRequest featureChildRequest = new NewsListRequest(getActivity(), getFeatureToken(), null);
        // Forces the first page, so a refresh never continues from a later offset.
        featureChildRequest.startIndex = 0;
        requestGroup.addRequest2(featureChildRequest);
        requestGroup.commitFor(this);
    }

    @Override
    public final void onLoadMore(me.evdanor.adapter.ItemListAdapter loader) {
        // A single request rather than a group, so the listener receives one AppListResponse
        // instead of an array.
        SelroVanListRequest request = new NewsListRequest(getActivity(), getFeatureToken(), new ResponseListener() {
            @Override
            public final void onSuccess(Object responseObject) {
                AppListResponse appListResponse = (AppListResponse) responseObject;
                if (appListResponse != null) {
                    // The raw cast is needed because the list's element type is not declared here;
                    // new items are appended after the existing rows.
                    adapter.addAll((Collection) appListResponse.list);

                    nextPage = appListResponse.getNextIndex();
                }
                // A null response also marks the adapter as being on its last page.
                adapter.setLastPage(appListResponse == null || appListResponse.isLastPage());
            }

            @Override
            public final void onError(RequestError error) {
                // The adapter is told the load failed before the error message is shown.
                adapter.loadMoreFailed();
                error.showMessage(getActivity());
            }
        });
        // Continues from the index saved by the previous successful page.
        request.startIndex = nextPage;
        request.commitFor(this);
    }

    @Override
    public final void scrollToTop() {
        ScrollToTopHelper.scrollListToTop(listView);
    }
}
