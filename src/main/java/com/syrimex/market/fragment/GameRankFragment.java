/*
 * Shows a ranked app list with two optional headers and paged loading. loadData sends three
 * requests as one group: the rank list for gameRankId, a 25-item list for showRankId, and a link
 * list for linkRankId. On success the first three ranked apps are packed into one Section row and
 * the rest follow as single rows; the second response feeds a hot-rank card header and the third a
 * banner header. Further pages come from onLoadMore, which uses totalCount as the start index and
 * appends to the adapter. Pull-to-refresh repeats the group and updates the existing adapter, or
 * runs loadData if there is no adapter yet.
 */
package com.syrimex.market.fragment;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import com.syrimex.market.SelroVanFragment;
import com.syrimex.market.R;
import com.syrimex.market.activity.AppDetailActivity;
import com.syrimex.market.activity.FragmentContainerActivity;
import com.syrimex.market.adapter.itemfactory.BannerItemFactory4;
import com.syrimex.market.adapter.itemfactory.HotRankCardItemFactory;
import com.syrimex.market.adapter.itemfactory.LoadMoreItemFactory;
import com.syrimex.market.adapter.itemfactory.RankTop3ItemFactory;
import com.syrimex.market.adapter.itemfactory.RankedAppItemFactory;
import com.syrimex.market.log.PageEventBuilder;
import com.syrimex.market.log.PageName;
import com.syrimex.market.log.PageRecord;
import com.syrimex.market.log.StatFactory;
import com.syrimex.market.log.TimingTracker;
import com.syrimex.market.mainui.ScrollToTopHelper;
import com.syrimex.market.model.AppInfo;
import com.syrimex.market.model.Section;
import com.syrimex.market.model.ShowItem;
import com.syrimex.market.net.SelroVanRequestGroup;
import com.syrimex.market.net.RequestError;
import com.syrimex.market.net.ResponseListener;
import com.syrimex.market.net.request.AppRankListRequest;
import com.syrimex.market.net.request.RankLinkListRequest;
import com.syrimex.market.net.request.ShowListRequest;
import com.syrimex.market.net.response.ShowDetail;
import com.syrimex.market.widget.HintView;
import com.syrimex.market.widget.NestHorizontalScrollListView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import me.evdanor.adapter.ListHeaderFooterItem;

@PageName(value = "NavigationGameRank")
public class GameRankFragment extends SelroVanFragment
        implements SwipeRefreshLayout.OnRefreshListener, RankedAppItemFactory.OnRankedAppClickListener, me.evdanor.adapter.OnListLoadMoreListener {

    private NestHorizontalScrollListView listView;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Header slot holding the banner built from the third response. It is kept so onRefresh can
     * replace its data and visibility.
     */
    ListHeaderFooterItem firstAdapter;
    HintView hintView;
    /**
     * Header slot holding the hot-rank card built from the second response, updated the same way
     * on refresh.
     */
    ListHeaderFooterItem secondAdapter;
    /**
     * Set only after a valid first response. isViewReady, showData and onRefresh all branch on
     * whether it is non-null.
     */
    me.evdanor.adapter.ItemListAdapter rankAdapter;
    /**
     * Start index for the next page. It is set from getNextStart() after a full load or refresh,
     * then advanced by each page in onLoadMore.
     */
    int totalCount;

    /**
     * The three list ids are assigned in onCreate after super.onCreate, so a subclass that
     * overrides onCreate can replace them after calling it.
     */
    protected int gameRankId;
    protected int showRankId;
    protected int linkRankId;

    protected TimingTracker pageTimer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        gameRankId = 11028;
        showRankId = 11008;
        linkRankId = 11045;
        pageTimer = new TimingTracker(getActivity(), getClass().getSimpleName());
        pageTimer.start();
        setLazyLoadEnabled(true);
    }

    @Override
    public final void onViewStateRestored(View view, Bundle savedInstanceState) {
        refreshLayout = (SwipeRefreshLayout) findChildView(R.id.refresh_listFragment_refresh);
        listView = (NestHorizontalScrollListView) findChildView(R.id.list_listFragment_content);
        hintView = (HintView) findChildView(R.id.hint_listFragment_hint);

        refreshLayout.setOnRefreshListener(this);
        pageTimer.pause();
        hintView.newLoadingBuilder().show();
    }

    @Override
    public final int getLayoutResId() {
        return R.layout.fragment_nest_horizontal_list;
    }

    @Override
    public final void loadData() {
        setResultHandlerEnabled(true);
        hintView.newLoadingBuilder().show();

        // Timing samples are taken only for the two gameRankId values compared here. With any
        // other id the request runs untimed, apart from the final stop.
        if (pageTimer != null && gameRankId == 11028) {
            pageTimer.addSample("GameRankRequest", System.currentTimeMillis());
        } else if (pageTimer != null && gameRankId == 11027) {
            pageTimer.addSample("SoftWareRankRequest", System.currentTimeMillis());
        }
        SelroVanRequestGroup requestGroup = new SelroVanRequestGroup(getActivity(), new ResponseListener<Object[]>() {
            @Override
            public void onSuccess(Object[] responses) {
                // Both callbacks disable the handler first, before reading any response.
                setResultHandlerEnabled(false);
                if (gameRankId == 11028) {
                    pageTimer.checkpoint("GameRankRequest");
                    pageTimer.markBegin();
                } else if (gameRankId == 11027) {
                    pageTimer.checkpoint("SoftWareRankRequest");
                    pageTimer.markBegin();
                }
                // The indices follow the order of the addRequest2 calls below: the gameRankId
                // list, then the showRankId list, then the link list.
                ShowDetail rankDetail = (ShowDetail) responses[0];
                ShowDetail linkDetail = (ShowDetail) responses[1];
                ShowItem showItem = (ShowItem) responses[2];

                // A missing or invalid rank list shows the empty hint and leaves rankAdapter null,
                // so isViewReady stays false and the two header responses are dropped.
                if (rankDetail == null || !rankDetail.isValid()) {
                    hintView.newEmptyBuilder(getString(R.string.hint_appRank_empty)).show();
                } else {
                    // The first three ranked apps are shown together in one top section
                    Section topSection = new Section();
                    {
                        topSection.title = rankDetail.description;
                        // Each slot is filled only if the list is long enough, so a list of two
                        // leaves rightGroup null.
                        if (rankDetail.items.size() > 0) {
                            topSection.leftGroup = rankDetail.items.get(0);
                        }

                        if (rankDetail.items.size() >= 2) {
                            topSection.centerGroup = rankDetail.items.get(1);
                        }

                        if (rankDetail.items.size() >= 3) {
                            topSection.rightGroup = rankDetail.items.get(2);
                        }
                    }

                    List<Object> items;
                    // Example: ten ranked apps give one Section row for apps 0 to 2, followed by
                    // seven single rows for apps 3 to 9, eight entries in all. With fewer than
                    // three apps the list holds only the section.
                    if (rankDetail.items.size() >= 3) {
                        items = new ArrayList<>(rankDetail.items.size() - 3);
                        items.add(topSection);

                        for (int w = 3, size = rankDetail.items.size(); w < size; w++) {
                            items.add(rankDetail.items.get(w));
                        }
                    } else {
                        items = new ArrayList<>(1);
                        items.add(topSection);
                    }

                    me.evdanor.adapter.ItemListAdapter adapter = new me.evdanor.adapter.ItemListAdapter(items);

                    BannerItemFactory4 showItemBannerItemFactory = new BannerItemFactory4(getActivity());
                    showItemBannerItemFactory.compact = true;
                    // The banner header gets the third response and is hidden when that response
                    // is null.
                    firstAdapter = adapter.addHeaderItem(showItemBannerItemFactory, showItem);
                    firstAdapter.setVisible(firstAdapter.itemData != null);

                    // The hot-rank card gets the second response. Its own load-more action opens
                    // the full rank list rather than paging this one.
                    secondAdapter = adapter.addHeaderItem(new HotRankCardItemFactory(new HotRankCardItemFactory.HotRankCardCallback(getActivity(), getDefaultLogger()) {
                        @Override
                        public void onLoadMore() {
                            openRankList();
                        }
                    }), linkDetail);
                    secondAdapter.setVisible(secondAdapter.itemData != null);

                    // Both row factories report clicks to this fragment, and the load-more factory
                    // calls back into onLoadMore with this adapter.
                    adapter.addFactory(new RankedAppItemFactory(GameRankFragment.this, 2, 101));
                    adapter.addFactory(new RankTop3ItemFactory(GameRankFragment.this));
                    adapter.setLoadMoreFactory(new LoadMoreItemFactory(GameRankFragment.this));
                    // totalCount becomes the start index for the next page request in onLoadMore(adapter).
                    totalCount = rankDetail.getNextStart();
                    // If the first page is already the last one, the load-more row is marked as
                    // ended at once.
                    adapter.setLoadMoreEnd(rankDetail.isEnd());
                    // rankAdapter is assigned only after the headers, factories and paging state
                    // are all in place, just before beginExternalProcess.
                    rankAdapter = adapter;

                    beginExternalProcess();
                }

                // Stop runs after valid and invalid responses alike, as long as the timer exists.
                if (pageTimer != null) {
                    pageTimer.stop();
                }
            }

            @Override
            public void onError(RequestError error) {
                setResultHandlerEnabled(false);
                // On error rankAdapter stays null, so a later pull-to-refresh runs loadData again.
                // The hint's click handler calls endExternalProcess.
                error.bindHintView(hintView, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        endExternalProcess();
                    }
                });
            }
        });

        requestGroup.addRequest2(new AppRankListRequest(getActivity(), gameRankId, null));
        // Only this second request has its size set, to 25. The other two keep the size they were
        // created with.
        ShowListRequest wallShowListRequest = new AppRankListRequest(getActivity(), showRankId, null);
        wallShowListRequest.size = 25;
        requestGroup.addRequest2(wallShowListRequest);
        requestGroup.addRequest2(new RankLinkListRequest(getActivity(), linkRankId));

        requestGroup.commitFor(this);
    }

    @Override
    public final boolean isViewReady() {
        return rankAdapter != null;
    }

    @Override
    public final void showData() {
        listView.setAdapter(rankAdapter);
        hintView.hide(false);
    }

    @Override
    public final void onItemClick(int position, AppInfo appInfo) {
        PageRecord pageRecord = getDefaultLogger();
        // The page event is logged only when a page record exists, but the statistic and the
        // detail screen follow in every case.
        if (pageRecord != null) {
            PageEventBuilder builder = pageRecord.createEvent("app");
            builder.index = position;
            builder.packageName = appInfo.packageName;
            builder.commit();
        }
        StatFactory.createEventWithInt("app", appInfo.appId).submit(getActivity());
        getActivity().startActivity(AppDetailActivity.createIntent(getActivity(), appInfo.appId, appInfo.packageName));
    }

    /**
     * Loads the next page of gameRankId starting at totalCount and appends its items. On error, it
     * calls adapter.loadMoreFailed() and shows the message.
     */
    @Override
    public final void onLoadMore(final me.evdanor.adapter.ItemListAdapter adapter) {
        ShowListRequest request = new AppRankListRequest(getActivity(), gameRankId, new ResponseListener() {
            @Override
            public void onSuccess(Object response) {
                ShowDetail rankDetail = (ShowDetail) response;
                if (rankDetail != null) {
                    // For a non-null response, the next start is derived through the response from
                    // the previous totalCount, and its items are appended.
                    totalCount = rankDetail.getNextStart(totalCount);
                    adapter.addAll((Collection) rankDetail.items);
                }

                // A null response counts as the end of the list, so the load-more row stops asking
                // for more.
                adapter.setLoadMoreEnd(rankDetail == null || rankDetail.isEnd());
            }

            @Override
            public void onError(RequestError error) {
                adapter.loadMoreFailed();
                error.showMessage(getActivity());
            }
        });
        // The offset is where the last response's page ended, not the number of items in the
        // adapter.
        request.indexStart = totalCount;
        request.commitFor(this);
    }

    @Override
    public final void scrollToTop() {
        ScrollToTopHelper.scrollListToTop(listView);
    }

    @Override
    public final void onRefresh() {
        // With no adapter yet, because the first load failed or returned an invalid list, the
        // spinner is stopped and a full loadData runs instead, with its loading hint.
        if (rankAdapter == null) {
            refreshLayout.setRefreshing(false);
            loadData();
            return;
        }
        SelroVanRequestGroup requestGroup = new SelroVanRequestGroup(getActivity(), new ResponseListener<Object[]>() {
            @Override
            public void onSuccess(Object[] responses) {
                refreshLayout.setRefreshing(false);
                ShowDetail rankDetail = (ShowDetail) responses[0];
                ShowDetail linkDetail = (ShowDetail) responses[1];
                ShowItem showItem = (ShowItem) responses[2];

                // An invalid response during refresh shows the empty hint but leaves the current
                // rows, headers and paging state untouched.
                if (rankDetail == null || !rankDetail.isValid()) {
                    hintView.newEmptyBuilder(getString(R.string.hint_appRank_empty)).show();
                } else {
                    // Headers are updated in place and shown or hidden depending on whether their
                    // new data is null.
                    if (firstAdapter != null) {
                        firstAdapter.setData(showItem);
                        firstAdapter.setVisible(firstAdapter.itemData != null);
                    }

                    if (secondAdapter != null) {
                        secondAdapter.setData(linkDetail);
                        secondAdapter.setVisible(secondAdapter.itemData != null);
                    }

                    // Rows are rebuilt with the same top-three packing as in loadData.
                    Section topSection = new Section();
                    {
                        topSection.title = rankDetail.description;
                        if (rankDetail.items.size() > 0) {
                            topSection.leftGroup = rankDetail.items.get(0);
                        }

                        if (rankDetail.items.size() >= 2) {
                            topSection.centerGroup = rankDetail.items.get(1);
                        }

                        if (rankDetail.items.size() >= 3) {
                            topSection.rightGroup = rankDetail.items.get(2);
                        }
                    }

                    List<Object> items;
                    if (rankDetail.items.size() >= 3) {
                        items = new ArrayList<>(rankDetail.items.size() - 3);
                        items.add(topSection);

                        for (int w = 3, size = rankDetail.items.size(); w < size; w++) {
                            items.add(rankDetail.items.get(w));
                        }
                    } else {
                        items = new ArrayList<>(1);
                        items.add(topSection);
                    }

                    // Replacing the rows and resetting totalCount and the end flag makes paging
                    // start again from the end of the refreshed first page.
                    rankAdapter.setDataList(items);
                    totalCount = rankDetail.getNextStart();
                    rankAdapter.setLoadMoreEnd(rankDetail.isEnd());
                }
            }

            @Override
            public void onError(RequestError error) {
                refreshLayout.setRefreshing(false);
                error.showMessage(getActivity());
            }
        });

        requestGroup.addRequest2(new AppRankListRequest(getActivity(), gameRankId, null));
        ShowListRequest wallShowListRequest = new AppRankListRequest(getActivity(), showRankId, null);
        wallShowListRequest.size = 25;
        requestGroup.addRequest2(wallShowListRequest);
        requestGroup.addRequest2(new RankLinkListRequest(getActivity(), linkRankId));
        requestGroup.commitFor(this);
    }

    /**
     * Called from the hot-rank card's load-more action. It logs a statistic, then opens a
     * container activity titled with the rank-list string that holds the fragment from
     * AppRankListFragment.newGameWeekHotInstance().
     */
    protected void openRankList() {
        StatFactory.createEvent("NewGameHotRank")
                .submit(getActivity());
        startActivity(FragmentContainerActivity.createIntentWithDownloadIcon(getActivity(),
                getString(R.string.title_gameRankList),
                AppRankListFragment.newGameWeekHotInstance()));
    }
}
