/*
 * Shows a banner header above a paged list of mixed show items, with pull-to-refresh and
 * load-more. onCreate sets default ids and starts a timing tracker, and onViewStateRestored binds
 * the views and builds seven item factories. loadData sends a banner request and a first-page list
 * request as one group, and on success builds the adapter with a banner header, the factories and
 * a load-more row. onLoadMore and onRefresh reuse the same factories as request filters and share
 * pageIndex. isViewReady turns true only once the adapter exists, and showData then attaches it.
 */
package com.syrimex.market.fragment;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import com.syrimex.market.SelroVanFragment;
import com.syrimex.market.R;
import com.syrimex.market.adapter.itemfactory.AppCardItemFactory;
import com.syrimex.market.adapter.itemfactory.AppShowlistItemFactory;
import com.syrimex.market.adapter.itemfactory.BackgroundItemFactory;
import com.syrimex.market.adapter.itemfactory.BannerItemFactory2;
import com.syrimex.market.adapter.itemfactory.BannerItemFactory3;
import com.syrimex.market.adapter.itemfactory.BannerItemFactory4;
import com.syrimex.market.adapter.itemfactory.DynamicListItemFactory;
import com.syrimex.market.adapter.itemfactory.HorizontalAppItemFactory2;
import com.syrimex.market.adapter.itemfactory.LoadMoreItemFactory;
import com.syrimex.market.adapter.itemfactory.ReserveHorizontalItemFactory;
import com.syrimex.market.eventbus.AutoRegister;
import com.syrimex.market.eventbus.SelectionState;
import com.syrimex.market.log.LogEvent;
import com.syrimex.market.log.LoadListLogEvent;
import com.syrimex.market.log.PageName;
import com.syrimex.market.log.StatFactory;
import com.syrimex.market.log.TimingTracker;
import com.syrimex.market.mainui.ScrollToTopHelper;
import com.syrimex.market.model.AppInfo;
import com.syrimex.market.model.BannerList;
import com.syrimex.market.model.ShowItem;
import com.syrimex.market.net.SelroVanRequestGroup;
import com.syrimex.market.net.NullSafeJsonArray;
import com.syrimex.market.net.RequestError;
import com.syrimex.market.net.ResponseListener;
import com.syrimex.market.net.request.BannerListRequest;
import com.syrimex.market.net.request.FeatureShowItemListRequest;
import com.syrimex.market.net.response.AppListResponse;
import com.syrimex.market.widget.HintView;
import com.syrimex.market.widget.NestHorizontalScrollListView;

import java.util.Collection;
import java.util.List;

import me.evdanor.adapter.OnListLoadMoreListener;
import me.evdanor.adapter.ListHeaderFooterItem;

import org.greenrobot.eventbus.Subscribe;

@AutoRegister
@PageName(value = "NavigationSoftwareBoutique")
public class SoftwareBoutiqueFragment extends SelroVanFragment implements SwipeRefreshLayout.OnRefreshListener,
        OnListLoadMoreListener {

    /**
     * This is the next start offset taken from the latest list response. The first load, a refresh
     * and each load-more set it, and onLoadMore sends it as indexStart.
     */
    private int pageIndex = 0;

    /**
     * The list id is passed to the list request and to several factories. Subclasses overwrite
     * this and the next three fields after calling super.onCreate.
     */
    protected int distinctId;
    protected int bannerDistinctId;
    /**
     * This is the item count asked for in every list request, on first load, on refresh and on
     * load-more.
     */
    protected int pagerSize = 5;
    protected String bannerClickTag;

    protected NestHorizontalScrollListView listView;
    private HintView hintView;
    private SwipeRefreshLayout refreshLayout;
    /**
     * This stays null until loadData gets a non-empty list, and isViewReady and onRefresh both key
     * off it.
     */
    private me.evdanor.adapter.ItemListAdapter adapter;
    /**
     * This is the banner header row returned by addHeaderItem. Refresh swaps its data rather than
     * rebuilding the adapter.
     */
    private ListHeaderFooterItem sectionAdapter;

    /**
     * Each of these factories renders its row type and also acts as a ShowItem.Filter on every
     * list request. All three request paths pass the same seven in the same order.
     */
    private AppShowlistItemFactory featureListFactory;
    private HorizontalAppItemFactory2 bannerPagerFactory;
    private BackgroundItemFactory titleFactory;
    private AppCardItemFactory featureFactory;
    private DynamicListItemFactory sectionFactory;
    private BannerItemFactory4 headerFactory;
    private ReserveHorizontalItemFactory spacerFactory;

    protected TimingTracker pageStatistics;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These are the defaults for the base page. The timer started here is paused once views
        // are bound and resumed at markBegin when data arrives.
        distinctId = 11038;
        bannerDistinctId = 9702;
        bannerClickTag = "software_banner_click";
        pageStatistics = new TimingTracker(getContext(), "SoftWareRecommend");
        pageStatistics.start();
        setLazyLoadEnabled(true);
    }

    @Override
    public final void onResume() {
        super.onResume();
    }

    @Override
    public final int getLayoutResId() {
        return R.layout.fragment_nest_horizontal_list;
    }

    @Override
    public void onViewStateRestored(View view, Bundle savedInstanceState) {
        // The list view is protected so a subclass can add listeners to it after calling this
        // method.
        listView = (NestHorizontalScrollListView) findChildView(R.id.list_listFragment_content);
        hintView = (HintView) findChildView(R.id.hint_listFragment_hint);

        refreshLayout = (SwipeRefreshLayout) findChildView(R.id.refresh_listFragment_refresh);
        refreshLayout.setOnRefreshListener(this);

        // The factories are rebuilt on each view restore, so requests sent afterwards filter with
        // the current instances.
        featureListFactory = new AppShowlistItemFactory(this, distinctId);
        // Rows from this factory show without a download action.
        featureListFactory.downloadEnabled = false;
        bannerPagerFactory = new HorizontalAppItemFactory2(getActivity());
        titleFactory = new BackgroundItemFactory(getActivity());
        featureFactory = new AppCardItemFactory(distinctId);
        sectionFactory = new DynamicListItemFactory(distinctId);
        headerFactory = new BannerItemFactory4(getActivity());
        spacerFactory = new ReserveHorizontalItemFactory(distinctId);

        pageStatistics.pause();

        // The loading hint stays up until showData hides it or a response replaces it with an
        // empty or error hint.
        hintView.newLoadingBuilder().show();
    }

    @Override
    public final boolean isViewReady() {
        // A ready state depends on a successful load, not on the views, so an empty or failed load
        // keeps the page not ready.
        return adapter != null;
    }

    @Override
    public final void showData() {
        listView.setAdapter(adapter);
        hintView.hide(false);
    }

    @Override
    public final void loadData() {
        // The result handler stays on while the group request is in flight, and each callback
        // turns it off first.
        setResultHandlerEnabled(true);
        hintView.newLoadingBuilder().show();

        // Only list ids 11037 and 11038 are timed. Other ids skip every pageStatistics call except
        // the pause.
        if (distinctId == 11037) {
            pageStatistics.addSample("NewGameRequest", System.currentTimeMillis());
        } else if (distinctId == 11038) {
            pageStatistics.addSample("SoftWareRequest", System.currentTimeMillis());
        }

        SelroVanRequestGroup requestGroup = new SelroVanRequestGroup(getContext(),
                new ResponseListener<Object[]>() {
                    @Override
                    public void onSuccess(Object[] response) {
                        setResultHandlerEnabled(false);

                        if (distinctId == 11037) {
                            pageStatistics.checkpoint("NewGameRequest");
                            pageStatistics.markBegin();
                        } else if (distinctId == 11038) {
                            pageStatistics.checkpoint("SoftWareRequest");
                            pageStatistics.markBegin();
                        }

                        AppListResponse bannerResponse = null;
                        AppListResponse<ShowItem> listResponse = null;

                        // The array follows the order of the addRequest2 calls below: index 0 is
                        // the banner response and index 1 is the list.
                        bannerResponse = (AppListResponse) response[0];
                        listResponse = (AppListResponse<ShowItem>) response[1];

                        // An empty or missing list shows the empty hint and leaves adapter null,
                        // so a later pull-to-refresh falls back to loadData.
                        if (listResponse == null || listResponse.list == null
                                || listResponse.list.size() <= 0) {
                            hintView.newEmptyBuilder(getString(R.string.hint_softwareBoutique_empty))
                                    .show();
                        } else {
                            adapter = new me.evdanor.adapter.ItemListAdapter(listResponse.list);
                            BannerList bannerList = null;
                            // Banners are optional. With none, the header is added with a null
                            // BannerList and a banner event is submitted only when banners exist.
                            if (bannerResponse != null && bannerResponse.list != null
                                    && bannerResponse.list.size() > 0) {
                                ((LogEvent) StatFactory.createErrorEvent("appListBanner")
                                        .setRange(0, bannerResponse.list.size())
                                        .setOtherIds(bannerResponse.list))
                                        .submit(getContext());
                                bannerList = new BannerList(bannerResponse.list);
                            }

                            // Ids 11041 and 11042 use the banner factory that also takes the list
                            // id. Every other id uses BannerItemFactory3.
                            if (distinctId == 11041 || distinctId == 11042) {
                                BannerItemFactory2 factory = new BannerItemFactory2(getActivity(),
                                        bannerClickTag, userVisibleController, distinctId);
                                sectionAdapter = adapter.addHeaderItem(factory, bannerList);
                            } else {
                                BannerItemFactory3 factory = new BannerItemFactory3(getActivity(),
                                        bannerClickTag, userVisibleController);
                                sectionAdapter = adapter.addHeaderItem(factory, bannerList);
                            }

                            adapter.addFactory(featureListFactory);
                            adapter.addFactory(bannerPagerFactory);
                            adapter.addFactory(titleFactory);
                            adapter.addFactory(featureFactory);
                            adapter.addFactory(sectionFactory);
                            adapter.addFactory(headerFactory);
                            adapter.addFactory(spacerFactory);
                            // This fragment is handed to the load-more row; onLoadMore(...) below fetches
                            // the next page from pageIndex.
                            adapter.setLoadMoreFactory(new LoadMoreItemFactory(SoftwareBoutiqueFragment.this));
                            // The first page's next-start value seeds load-more, and isEnd decides
                            // whether the load-more row asks for more.
                            pageIndex = listResponse.getNextStart();
                            adapter.setLoadMoreEnd(listResponse.isEnd());

                            // One log event per loaded page lists the ids of its items in a JSON
                            // array, one entry per item in list order.
                            if (listResponse.list != null && listResponse.list.size() != 0) {
                                LoadListLogEvent event = StatFactory.createSession();
                                NullSafeJsonArray jsonArray = new NullSafeJsonArray();
                                if (listResponse.list != null) {
                                    for (ShowItem item : listResponse.list) {
                                        jsonArray.put(item.id);
                                    }
                                }
                                event.setParam("loadList", jsonArray.toString());
                                event.submit(getContext());
                            }
                            beginExternalProcess();
                        }

                        // The timer stops for both timed ids whether or not the list was empty, so
                        // an empty result still ends the measurement.
                        if (distinctId == 11038 || distinctId == 11037) {
                            pageStatistics.stop();
                        }
                    }

                    @Override
                    public void onError(RequestError error) {
                        // On failure adapter stays null and the error hint takes over.
                        setResultHandlerEnabled(false);

                        // Tapping the error hint retries through endExternalProcess().
                        error.bindHintView(hintView, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                SoftwareBoutiqueFragment.this.endExternalProcess();
                            }
                        });
                    }
                });

        // The banner request must be added first and the list request second to match the response
        // indexes read above.
        requestGroup.addRequest2(
                new BannerListRequest(getContext(), bannerDistinctId, null));

        FeatureShowItemListRequest featureListRequest = new FeatureShowItemListRequest(getContext(),
                distinctId, null);
        featureListRequest.filters = new ShowItem.Filter[]{featureListFactory, bannerPagerFactory,
                titleFactory, featureFactory, sectionFactory, headerFactory, spacerFactory};
        // Only the first pagerSize items are requested here. Later pages come through onLoadMore.
        featureListRequest.size = pagerSize;

        requestGroup.addRequest2(featureListRequest);

        // The group is tied to this fragment through commitFor.
        requestGroup.commitFor(this);
    }

    @Override
    public final void onLoadMore(final me.evdanor.adapter.ItemListAdapter historyAdapter) {
        FeatureShowItemListRequest request = new FeatureShowItemListRequest(getContext(), distinctId,
                new ResponseListener<AppListResponse<ShowItem>>() {
                    @Override
                    public void onSuccess(AppListResponse<ShowItem> response) {
                        if (response != null) {
                            // pageIndex only moves forward on a non-null response, so a null
                            // response leaves the offset unchanged.
                            pageIndex = response.getNextStart();

                            // 追加到已有数据之后
                            historyAdapter.addAll((Collection) response.list);

                            if (response.list != null && response.list.size() != 0) {
                                LoadListLogEvent event = StatFactory.createSession();
                                NullSafeJsonArray jsonArray = new NullSafeJsonArray();
                                if (response.list != null) {
                                    for (ShowItem item : response.list) {
                                        jsonArray.put(item.id);
                                    }
                                }
                                event.setParam("loadList", jsonArray.toString());
                                event.submit(getContext());
                            }
                        }

                        // A null response also ends load-more, so the row stops asking rather than
                        // retrying.
                        historyAdapter.setLoadMoreEnd(response == null || response.isEnd());
                    }

                    @Override
                    public void onError(RequestError error) {
                        // On error the adapter is told that loading more failed, and the offset
                        // stays put for the next attempt.
                        historyAdapter.loadMoreFailed();
                        error.showMessage(getContext());
                    }
                });
        request.filters = new ShowItem.Filter[]{featureListFactory, bannerPagerFactory, titleFactory,
                featureFactory, sectionFactory, headerFactory, spacerFactory};
        request.size = pagerSize;
        request.indexStart = pageIndex;
        request.commitFor(this);
    }

    @Subscribe
    public void onEvent(SelectionState state) {
        if (adapter != null) {
            int appId = state.index;
            boolean isSelection = state.selected;

            List<Object> objList = adapter.dataList;
            // This factory, built with id 0, is used only for its matches test to pick out reserve
            // rows.
            ReserveHorizontalItemFactory reserveHorizontalItemFactory = new
                    ReserveHorizontalItemFactory(0);
            for (Object obj : objList) {
                if (reserveHorizontalItemFactory.matches(obj)) {
                    ShowItem showItem = (ShowItem) obj;
                    List<AppInfo> appInfoList = showItem.divBlock.apps;
                    for (AppInfo app : appInfoList) {
                        if (app.appId == appId) {
                            if (isSelection) {
                                app.wantplayCount++;
                            } else {
                                app.wantplayCount--;
                            }
                            // Only the first matching app within a row is changed. Other rows are
                            // still scanned.
                            break;
                        }
                    }
                }
            }
            // The adapter is notified even when no app matched.
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public final void scrollToTop() {
        ScrollToTopHelper.scrollListToTop(listView);
    }

    @Override
    public final void onRefresh() {
        // Before the first successful load there is no adapter or header to update, so the spinner
        // is stopped and the full load path runs instead.
        if (adapter == null || sectionAdapter == null) {
            refreshLayout.setRefreshing(false);
            loadData();
            return;
        }
        SelroVanRequestGroup requestGroup = new SelroVanRequestGroup(getContext(),
                new ResponseListener<Object[]>() {
                    @Override
                    public void onSuccess(Object[] response) {
                        // The spinner stops before the response is inspected, so it ends on both
                        // the empty and the filled path.
                        refreshLayout.setRefreshing(false);

                        AppListResponse bannerResponse;
                        AppListResponse<ShowItem> listResponse;

                        bannerResponse = (AppListResponse) response[0];
                        listResponse = (AppListResponse<ShowItem>) response[1];

                        if (listResponse == null || listResponse.list == null
                                || listResponse.list.size() <= 0) {
                            hintView.newEmptyBuilder(getString(R.string.hint_softwareBoutique_empty)).
                                    show();
                        } else {
                            BannerList bannerList = null;
                            if (bannerResponse != null && bannerResponse.list != null
                                    && bannerResponse.list.size() > 0) {
                                bannerList = new BannerList(bannerResponse.list);
                            }

                            // The banner header's data is swapped first, then the item list is
                            // replaced, keeping the factories and load-more row already on the
                            // adapter.
                            sectionAdapter.setData(bannerList);
                            adapter.notifyDataSetChanged();

                            adapter.setDataList(listResponse.list);

                            // A refresh resets paging to the fresh first page's next start, so a
                            // later load-more continues from the new data.
                            pageIndex = listResponse.getNextStart();
                            adapter.setLoadMoreEnd(listResponse.isEnd());

                            if (listResponse.list != null && listResponse.list.size() != 0) {
                                LoadListLogEvent event = StatFactory.createSession();
                                NullSafeJsonArray jsonArray = new NullSafeJsonArray();
                                if (listResponse.list != null) {
                                    for (ShowItem item : listResponse.list) {
                                        jsonArray.put(item.id);
                                    }
                                }
                                event.setParam("loadList", jsonArray.toString());
                                event.submit(getContext());
                            }
                        }
                    }

                    @Override
                    public void onError(RequestError error) {
                        refreshLayout.setRefreshing(false);
                        // A failed refresh keeps the current rows and only shows a message.
                        error.showMessage(getContext());
                    }
                });

        // The requests use the same order, filters and size as loadData, so response indexes 0 and
        // 1 mean the same here.
        requestGroup.addRequest2(
                new BannerListRequest(getContext(), bannerDistinctId, null));

        FeatureShowItemListRequest featureListRequest = new FeatureShowItemListRequest(getContext(),
                distinctId, null);
        featureListRequest.filters = new ShowItem.Filter[]{featureListFactory, bannerPagerFactory,
                titleFactory, featureFactory, sectionFactory, headerFactory, spacerFactory};
        featureListRequest.size = pagerSize;

        requestGroup.addRequest2(featureListRequest);

        requestGroup.commitFor(this);
    }
}
