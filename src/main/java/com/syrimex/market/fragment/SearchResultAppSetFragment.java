/*
 * Shows the full, paged list of app sets matching a search keyword, with a result count, a loading
 * and error hint and an empty-state view. loadData shows the loading hint, sends a ten-item
 * request and saves the keyword to search history. A non-empty first page builds the adapter with
 * an item factory and a load-more factory, records the next start index and submits metric, list
 * and query statistics before beginExternalProcess; an empty page shows the empty view instead.
 * showData attaches that adapter and writes the count. onLoadMore fetches later pages from
 * nextIndex and appends them to the same adapter, and tapping a set logs it and opens its detail
 * page.
 */
package com.syrimex.market.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.syrimex.market.SelroVanFragment;
import com.syrimex.market.BaseActivity;
import com.syrimex.market.R;
import com.syrimex.market.activity.AppSetDetailActivity;
import com.syrimex.market.adapter.itemfactory.SearchAppSetItemFactory;
import com.syrimex.market.adapter.itemfactory.SearchLoadMoreFactory;
import com.syrimex.market.feature.hints.SearchHistory;
import com.syrimex.market.mainui.ScrollToTopHelper;
import com.syrimex.market.log.ListLogEvent;
import com.syrimex.market.log.PageEventBuilder;
import com.syrimex.market.log.PageHistory;
import com.syrimex.market.log.PageInfo;
import com.syrimex.market.log.PageName;
import com.syrimex.market.log.PageRecord;
import com.syrimex.market.log.StatFactory;
import com.syrimex.market.log.TimingTracker;
import com.syrimex.market.model.AppSet;
import com.syrimex.market.model.SearchRequest;
import com.syrimex.market.net.RequestError;
import com.syrimex.market.net.ResponseListener;
import com.syrimex.market.net.request.AppSetSearchListRequest;
import com.syrimex.market.net.response.AppListResponse;
import com.syrimex.market.widget.HintView;
import com.syrimex.market.widget.SearchResultEmptySuggest;

import me.evdanor.adapter.OnListLoadMoreListener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

@PageName(value = "SearchAppSetResult")
public class SearchResultAppSetFragment extends SelroVanFragment implements SearchAppSetItemFactory.OnSearchAppSetClickListener, OnListLoadMoreListener {

    /**
     * Starts as an empty string and is replaced in onCreate by the "newText" argument.
     */
    private String keyword = "";
    private me.evdanor.adapter.ItemListAdapter adapter;
    private ListView listView;
    private BaseActivity activity;
    private TextView countText;
    private HintView hintView;
    /**
     * Start index of the next page: 0 before the first load, then moved forward by each response's
     * getNextIndex.
     */
    private int nextIndex;
    /**
     * The server's total match count, used for the plural count text in showData.
     */
    private int total;
    private SearchResultEmptySuggest emptyView;

    private TimingTracker tracker;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Timing starts at creation and is paused once the views exist; the request is sampled,
        // and the tracker is stopped only in the success callback, with or without results.
        tracker = new TimingTracker(getContext(), getClass().getSimpleName());
        tracker.start();
        keyword = (String) getArguments().get("newText");
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (BaseActivity) activity;
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        countText = (TextView) view.findViewById(R.id.search_appSet_result_count);
        listView = (ListView) view.findViewById(R.id.lv_search_appSet_result);
        emptyView = (SearchResultEmptySuggest) view.findViewById(R.id.search_list_appSet_empty);
        emptyView.tipsText1.setText(R.string.tips_searchReusltEmpty_noAppsetTitle);
        emptyView.tipsText2.setText(R.string.tips_searchReusltEmpty_noAppsetMessage);

        // The result count and empty-state tip texts above are looked up from the inflated view,
        // while the hint view is located with findChildView.
        hintView = (HintView) findChildView(R.id.hint_resultSearch_appSet_hint);
        tracker.pause();
    }

    @Override
    public final boolean isViewReady() {
        // The adapter is built only for a non-empty first page, so an empty result or an error
        // keeps this false and showData is never given a null adapter to attach.
        return adapter != null;
    }

    @Override
    public final int getLayoutResId() {
        return R.layout.fragment_search_appset_result;
    }

    @Override
    public void showData() {
        listView.setAdapter(adapter);
        // For example, total 25 picks the plural form for 25 and also formats 25 into it.
        countText.setText(getResources().getQuantityString(R.plurals.text_searchAppSet_result, total, total));
        hintView.hide(false);
    }

    @Override
    public final void loadData() {
        // The loading hint is shown before the request is sent; it is hidden on success and
        // replaced by an error view on failure.
        setResultHandlerEnabled(true);
        hintView.newLoadingBuilder().show();

        AppSetSearchListRequest request;
        tracker.addSample("searchAppSetRequest", System.currentTimeMillis());
        request = new AppSetSearchListRequest(activity, keyword, new ResponseListener<AppListResponse>() {
            @Override
            public void onSuccess(AppListResponse response) {
                tracker.checkpoint("searchAppSetRequest");

                setResultHandlerEnabled(false);
                if (response != null && response.list != null && response.list.size() > 0) {
                    tracker.markBegin();
                    adapter = new me.evdanor.adapter.ItemListAdapter(response.list);
                    total = response.getTotal();
                    adapter.setLoadMoreFactory(new SearchLoadMoreFactory(SearchResultAppSetFragment.this));
                    adapter.addFactory(new SearchAppSetItemFactory(SearchResultAppSetFragment.this));
                    // The index returned from the current value (0 on the first load) becomes the
                    // start index for onLoadMore.
                    nextIndex = response.getNextIndex(nextIndex);
                    // If the server reports no more pages, load-more is switched off right away.
                    adapter.setLoadMoreEnd(!response.hasMore());

                    StatFactory.createMetricEvent()
                            .category("search")
                            .extra("searchType", "searchByKeyword")
                            .extra("keyword", keyword)
                            .submit(activity);

                    // The paging offset is derived as nextIndex minus the page size: if nextIndex
                    // becomes 10 after a 10-item page, the log records offset 0 and count 10.
                    ListLogEvent logEvent = StatFactory.createErrorEvent("appSetListSearch")
                            .page(new PageInfo(getDefaultLogger().pageName))
                            .setPaging(nextIndex - response.list.size(), response.list.size());
                    List<AppSet> appSets = response.list;
                    List<Integer> aids = new ArrayList<>();
                    // Null entries are skipped, so the logged id list can be shorter than the
                    // page.
                    if (appSets != null) {
                        for (AppSet appSet : appSets) {
                            if (appSet != null) {
                                aids.add(appSet.appSetId);
                            }
                        }
                    }
                    logEvent.putList("list", aids);
                    logEvent.submit(activity);
                    StatFactory.createQueryEvent("appSet").put("keyword", keyword).list(aids).submit(activity);
                    beginExternalProcess();
                } else {
                    // An empty or missing list hides the loading hint and shows the empty-state
                    // suggestions instead; the adapter stays null.
                    hintView.hide(false);
                    emptyView.setEmptyState(true, getDefaultLogger(), activity);
                    emptyView.setVisibility(View.VISIBLE);
                }
                tracker.stop();
            }

            @Override
            public void onError(RequestError error) {
                setResultHandlerEnabled(false);
                // The error is shown in the hint view, and tapping it calls endExternalProcess.
                error.bindHintView(hintView, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        endExternalProcess();
                    }
                });
            }
        });
        // The first page asks for ten sets; the keyword is saved to search history as soon as the
        // request is committed, whatever its outcome.
        request.pageSize = 10;
        request.commitFor(this);
        SearchHistory.saveSearchKeyword(keyword, activity);
    }

    @Override
    public void onLoadMore(final me.evdanor.adapter.ItemListAdapter listAdapter) {
        AppSetSearchListRequest request1 = new AppSetSearchListRequest(activity, keyword, new ResponseListener<AppListResponse>() {
            @Override
            public void onSuccess(AppListResponse response) {
                if (null != response) {
                    // The new page is appended to the adapter created by the first load, through a
                    // raw Collection cast of the response list.
                    adapter.addAll((Collection) response.list);
                    List<Integer> aids = new ArrayList<>();
                    if (response.list != null) {
                        for (Object item : response.list) {
                            AppSet appSet = (AppSet) item;
                            if (appSet != null) {
                                aids.add(appSet.appSetId);
                            }
                        }
                    }
                    StatFactory.createQueryEvent("appSet").put("keyword", keyword).list(aids).submit(activity);
                    // nextIndex only advances when a response arrives, so the next load-more
                    // starts after the items just added.
                    nextIndex = response.getNextIndex(nextIndex);
                }
                // A null response, or one reporting no more items, ends load-more.
                adapter.setLoadMoreEnd(!(response != null && response.hasMore()));
            }

            @Override
            public void onError(RequestError error) {
                // On failure nextIndex is left unchanged, so the next load-more asks for the same
                // start index again.
                adapter.loadMoreFailed();
                error.showMessage(getContext());
            }
        });
        request1.startIndex = nextIndex;
        request1.commitFor(this);
    }

    @Override
    public void onSearchAppSetClick(int position, AppSet appSet) {
        PageRecord currentRecord = PageHistory.getInstance().currentPage;
        if (currentRecord != null) {
            PageEventBuilder pageEventBuilder = currentRecord.createEvent("appset");
            // A non-positive set id is logged as a null target.
            pageEventBuilder.targetId = appSet.appSetId > 0 ? String.valueOf(appSet.appSetId) : null;
            pageEventBuilder.index = position;
            pageEventBuilder.record();
        }

        StatFactory.createCounterWithValue("appSet", "searchByResult")
                .put("keyword", keyword)
                .put("id", appSet.appSetId)
                .submit(activity);

        // The keyword and the "appSet" type travel with the intent so the detail page knows it was
        // opened from the search results.
        SearchRequest searchRequest = new SearchRequest();
        searchRequest.keyword = keyword;
        searchRequest.searchType = "appSet";
        activity.startActivity(AppSetDetailActivity.createIntentWithSearch(activity, appSet.appSetId, searchRequest));
    }

    @Override
    public void scrollToTop() {
        ScrollToTopHelper.scrollFragmentToTop(this);
    }
}
