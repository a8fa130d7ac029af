/*
 * Shows a list of topics under a banner header, with pull-to-refresh and paged loading. loadData
 * fetches banners and the first topic page in one request group, builds the adapter and its item
 * factories, and keeps the banner header handle and the next start index. onRefresh reuses both to
 * replace the data in place, and onLoadMore uses the index to append more pages. appendTopics is
 * shared by all three paths and inserts a heading string wherever the flagged state of consecutive
 * topics changes. isViewReady reports true once an adapter exists, and showData then attaches that
 * adapter to the list.
 */
package com.syrimex.market.fragment;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;

import com.syrimex.market.SelroVanFragment;
import com.syrimex.market.R;
import com.syrimex.market.mainui.ScrollToTopHelper;
import com.syrimex.market.adapter.itemfactory.BannerItemFactory3;
import com.syrimex.market.adapter.itemfactory.LoadMoreItemFactory;
import com.syrimex.market.adapter.itemfactory.TipItemFactory;
import com.syrimex.market.adapter.itemfactory.TopicEarlierItemFactory;
import com.syrimex.market.adapter.itemfactory.TopicItemFactory;
import com.syrimex.market.log.PageEventBuilder;
import com.syrimex.market.log.PageName;
import com.syrimex.market.log.LogEvent;
import com.syrimex.market.log.StatFactory;
import com.syrimex.market.model.BannerList;
import com.syrimex.market.model.Topic2;
import com.syrimex.market.net.SelroVanRequestGroup;
import com.syrimex.market.net.response.AppListResponse;
import com.syrimex.market.net.RequestError;
import com.syrimex.market.net.ResponseListener;
import com.syrimex.market.net.request.BannerListRequest;
import com.syrimex.market.net.request.TopicListRequest;
import com.syrimex.market.widget.HintView;

import java.util.ArrayList;
import java.util.List;

import me.evdanor.adapter.OnListLoadMoreListener;
import me.evdanor.adapter.ListHeaderFooterItem;

/**
 * Topic list page. The first load fetches banners and topics together. Later topic pages are
 * appended by onLoadMore(...), which this fragment provides to LoadMoreItemFactory.
 */
@PageName(value = "TopicList")
public class TopicListFragment extends SelroVanFragment implements SwipeRefreshLayout.OnRefreshListener, TopicItemFactory.OnTopicClickListener, OnListLoadMoreListener {
    private ListView listView;
    private HintView hintView;
    private me.evdanor.adapter.ItemListAdapter listAdapter;

    private SwipeRefreshLayout refreshLayout;

    /**
     * Handle to the banner header item, set by the first successful load. onRefresh calls setData
     * on it, so it must exist first; this is why onRefresh falls back to loadData while
     * listAdapter is null.
     */
    private ListHeaderFooterItem bannerAssembly;
    /**
     * Start index for the next topics page. It is taken from getNextStart() of the latest response
     * and sent as startIndex by onLoadMore(...).
     */
    private int totalCount;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLazyLoadEnabled(true);
    }

    @Override
    public final void onViewStateRestored(View view, Bundle savedInstanceState) {
        listView = (ListView) view.findViewById(R.id.list_listFragment_content);
        hintView = (HintView) view.findViewById(R.id.hint_listFragment_hint);
        refreshLayout = (SwipeRefreshLayout) findChildView(R.id.refresh_listFragment_refresh);
        refreshLayout.setOnRefreshListener(this);

        // The loading hint stays until showData hides it or a result replaces it with an empty or
        // error hint.
        hintView.newLoadingBuilder().show();
    }

    @Override
    public final boolean isViewReady() {
        // The adapter is created only by a first load that returns at least one topic, so an empty
        // or failed result leaves this false.
        return listAdapter != null;
    }

    @Override
    public final void showData() {
        listView.setAdapter(listAdapter);
        hintView.hide(false);
    }

    @Override
    public final void loadData() {
        setResultHandlerEnabled(true);
        hintView.newLoadingBuilder().show();

        SelroVanRequestGroup requestGroup = new SelroVanRequestGroup(getActivity(), new ResponseListener<Object[]>() {
            @Override
            public void onSuccess(Object[] results) {
                setResultHandlerEnabled(false);
                // Results arrive in the order the requests are added at the end of loadData:
                // banners first, topics second.
                AppListResponse bannerListResponse = (AppListResponse) results[0];
                AppListResponse topicListResponse = (AppListResponse) results[1];
                // With no topics the empty hint is shown and no adapter is built, so isViewReady
                // stays false even if banners were returned.
                if (topicListResponse == null || topicListResponse.list == null || topicListResponse.list.size() <= 0) {
                    hintView.newEmptyBuilder(getString(R.string.hint_topicList_empty)).show();
                    return;
                }

                ((Topic2) topicListResponse.list.get(0)).flagged = true;
                // The first topic was just flagged, so appendTopics sees lastFlag 0 and starts the
                // list with the week-new heading before it. The capacity leaves room for the
                // topics plus two headings.
                ArrayList<Object> dataList = new ArrayList<>(topicListResponse.list.size() + 2);
                appendTopics(dataList, topicListResponse.list);

                listAdapter = new me.evdanor.adapter.ItemListAdapter(dataList);
                BannerList bannerList = null;
                // bannerList stays null when the response has no banners. The header is still
                // added below with null data, so the handle exists for later refreshes.
                if (bannerListResponse != null && bannerListResponse.list != null && bannerListResponse.list.size() > 0) {
                    ((LogEvent) StatFactory.createErrorEvent("appListBanner").setRange(0, bannerListResponse.list.size()).setItems(bannerListResponse.list)).submit(getActivity());
                    bannerList = new BannerList(bannerListResponse.list);
                }
                BannerItemFactory3 bannerItemFactory = new BannerItemFactory3(getActivity(), "topic_banner_click", userVisibleController);
                bannerAssembly = listAdapter.addHeaderItem(bannerItemFactory, bannerList);
                listAdapter.addFactory(new TopicItemFactory(TopicListFragment.this));
                listAdapter.addFactory(new TopicEarlierItemFactory(TopicListFragment.this));
                
                listAdapter.addFactory(new TipItemFactory());
                listAdapter.setLoadMoreFactory(new LoadMoreItemFactory(TopicListFragment.this));
                // Paging state comes from the same response: the next start index for onLoadMore,
                // and whether any further page can be loaded.
                totalCount = topicListResponse.getNextStart();
                listAdapter.setLoadMoreEnd(topicListResponse.isEnd());

                beginExternalProcess();
            }

            @Override
            public void onError(RequestError error) {
                setResultHandlerEnabled(false);
                // setResultHandlerEnabled(false) runs first in both callbacks, undoing the true
                // set at the start of loadData. On failure the error is bound to the hint view
                // with a click handler that calls endExternalProcess.
                error.bindHintView(hintView, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        endExternalProcess();
                    }
                });
            }
        });

        // Banners are added before topics so results[0] and results[1] match the casts in
        // onSuccess; swapping these calls would swap the casts.
        BannerListRequest bannerListRequest = new BannerListRequest(getActivity(), 905, null);
        requestGroup.addRequest2(bannerListRequest);
        TopicListRequest topicListRequest = new TopicListRequest(getActivity(), null);
        requestGroup.addRequest2(topicListRequest);
        requestGroup.commitFor(this);
    }

    @Override
    public void onLoadMore(final me.evdanor.adapter.ItemListAdapter adapter) {
        TopicListRequest request = new TopicListRequest(getActivity(), new ResponseListener<AppListResponse>() {
            @Override
            public void onSuccess(AppListResponse response) {
                // A null response appends nothing and passes true to adapter.setLoadMoreEnd, the same value an
                // end response gives.
                if(response != null) {
                    totalCount = response.getNextStart();
                    appendTopics(adapter.dataList, response.list);
                    adapter.notifyDataSetChanged();
                }
                adapter.setLoadMoreEnd(response == null || response.isEnd());
            }

            @Override
            public void onError(RequestError error) {
                adapter.loadMoreFailed();
            }
        });
        // The start index was last set by whichever path ran most recently (first load, refresh or
        // load more), so the request continues after the current data.
        request.startIndex = totalCount;
        request.commitFor(this);
    }

    @Override
	public void scrollToTop() {
		ScrollToTopHelper.scrollListToTop(listView);
	}

    @Override
    public void onItemClick(int index, Topic2 topic) {
        // Each click records two events, a page event with the target id and list position and a
        // stat event with the id as a string, before jumping to the topic.
        PageEventBuilder event = getDefaultLogger().createEvent("topic").setTargetId(topic.id);
        event.index = index;
        event.commit();
        StatFactory.createEventWithString("topic", topic.id + "").submit(getActivity());

        topic.jump(getActivity(), null, null);
    }

    /**
     * Appends topics and puts a heading string before each run of topics that share a flagged
     * state. Example: into an empty list, flags [true, false, false] give week-new, T1, more, T2,
     * T3. Appending [false] later adds no heading, because the last item is an unflagged topic. A
     * null list on either side appends nothing.
     */
    private void appendTopics(List<Object> appendTo, List<Topic2> appendFrom){
        if(appendTo == null || appendFrom == null){
            return;
        }
        Object lastItem = null;
        if(appendTo.size() > 0){
            lastItem = appendTo.get(appendTo.size() - 1);
        }
        int lastFlag = 0;
        // Only a Topic2 as the last item continues a run; an empty list or any other last item
        // leaves lastFlag at 0, so the first new topic always gets a heading.
        if(lastItem != null && lastItem instanceof Topic2){
            lastFlag = ((Topic2) lastItem).flagged ? 1 : -1;
        }
        for (Topic2 topic : appendFrom) {
            int nowFlag = topic.flagged ? 1 : -1;
            if (lastFlag != nowFlag) {

                if (topic.flagged) {
                    appendTo.add(getString(R.string.text_topicList_week_new));
                } else {
                    appendTo.add(getString(R.string.text_topicList_more));
                }
            }
            appendTo.add(topic);
            lastFlag = nowFlag;
        }
    }

    @Override
    public final void onRefresh() {
        // Pull-to-refresh reloads banners and the first topic page into the existing adapter
        // instead of creating a new one. Before any adapter exists it runs the first load again.
        if (listAdapter == null) {
            refreshLayout.setRefreshing(false);
            loadData();
            return;
        }
        SelroVanRequestGroup requestGroup = new SelroVanRequestGroup(getActivity(), new ResponseListener<Object[]>() {
            @Override
            public void onSuccess(Object[] results) {
                refreshLayout.setRefreshing(false);
                AppListResponse bannerListResponse = (AppListResponse) results[0];
                AppListResponse topicListResponse = (AppListResponse) results[1];
                // As in loadData, an empty topic result shows the empty hint, but the existing
                // adapter, list data and banner header are left unchanged.
                if (topicListResponse == null || topicListResponse.list == null || topicListResponse.list.size() <= 0) {
                    hintView.newEmptyBuilder(getString(R.string.hint_topicList_empty)).show();
                    return;
                }

                BannerList bannerList = null;
                if (bannerListResponse != null && bannerListResponse.list != null && bannerListResponse.list.size() > 0) {
                    ((LogEvent) StatFactory.createErrorEvent("appListBanner")
                            .setRange(0, bannerListResponse.list.size()).setItems(bannerListResponse.list)).submit(getActivity());
                    bannerList = new BannerList(bannerListResponse.list);
                }
                // A refresh without banners passes null, so the header is updated with no data.
                bannerAssembly.setData(bannerList);

                ((Topic2) topicListResponse.list.get(0)).flagged = true;
                // The first topic is flagged again so the rebuilt list opens with the week-new
                // heading. setDataList then replaces the whole list, dropping any pages added by
                // onLoadMore.
                ArrayList<Object> dataList = new ArrayList<>(topicListResponse.list.size() + 2);
                appendTopics(dataList, topicListResponse.list);
                listAdapter.setDataList(dataList);

                // Resetting the start index from this first page makes the next onLoadMore
                // continue after it rather than after the discarded pages.
                totalCount = topicListResponse.getNextStart();
                listAdapter.setLoadMoreEnd(topicListResponse.isEnd());
            }

            @Override
            public void onError(RequestError error) {
                refreshLayout.setRefreshing(false);
                // Unlike loadData, a failed refresh shows the error as a message and leaves the
                // current list in place.
                error.showMessage(getActivity());
            }
        });

        BannerListRequest bannerListRequest = new BannerListRequest(getActivity(), 905, null);
        requestGroup.addRequest2(bannerListRequest);
        TopicListRequest topicListRequest = new TopicListRequest(getActivity(), null);
        requestGroup.addRequest2(topicListRequest);
        requestGroup.commitFor(this);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_list;
    }
}
